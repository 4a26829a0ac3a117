/*
 * Builds an HTML table string for tooltips. getTemplateTable writes the header row plus a ROWS
 * marker, getRowTemplate renders each line, and montaTabela joins the rows and swaps them in for
 * the marker. Header and cell texts are HTML-escaped.
 */
package br.com.melrator.common.util;

import java.util.List;

/**
 * Classe auxiliar para montagem de templates de tooltips
 * 
 */
public class TooltipHelper {

	private static TooltipHelper instance;

	private TooltipHelper() {}

	public static TooltipHelper getInstance() {
		if (instance == null) {
			instance = new TooltipHelper();
		}
		return instance;
	}

	public String montaTabela(String[] headers, List<String[]> linhas) {
		
		String linhasHTML = "";
		
		for(String[] linha : linhas) {
			linhasHTML += this.getRowTemplate(linha); 
		}
		
		String tabela = this.getTemplateTable(headers);
		// Every occurrence of ROWS in the template is replaced, and an empty list leaves an empty
		// body.
		return tabela.replace("ROWS", linhasHTML);
	}

	private String getRowTemplate(String... colunas) {
		String finalRow = "<tr>";

		for (String coluna : colunas) {
			finalRow += "   <td style=\"padding-left: 5px; padding-right: 5px;\">" + escapeHtml(coluna) + "</td>";
		}

		finalRow += "</tr>";
		return finalRow;
	}

	private String getTemplateTable(String[] headers) {

		String template = "";

		template += "<table style=\"max-width: 500px; max-height: 600px;\">";

		template += "   <tr>";
		// A null or empty header array still emits an empty tr.
		if (headers != null && headers.length > 0) {
			for (String header : headers) {
				template += "       <th style=\"padding-left: 5px; padding-right: 5px; background-color: white; color: #464646;\">" + escapeHtml(header) + "</th>";
			}
		}
		template += "   </tr>";

		template += "   ROWS";

		template += "</table>";

		return template;
	}

	/**
	 * Same escaping as in EmailUtils: the ampersand, the angle brackets and both kinds of quote
	 * become entities, and null stays null.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
