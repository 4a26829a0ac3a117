/*
 * Builds HTML e-mail bodies by placing an inline-styled table into a template page fetched over
 * HTTP and replacing that page's HEADER and MESSAGE markers. generateRelatorioUsuario drives the
 * flow: it escapes each report value, calls mountRow once per entry, wraps the rows with
 * putInsideTable and passes the result to makeTemplate. getInstance hands out one shared instance.
 */
package br.com.melrator.common.util;

import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.RelatorioUsuario;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class EmailUtils {
	
	private static Logger log = Logger.getLogger(EmailUtils.class);
	private static EmailUtils INSTANCE;
	
	private EmailUtils(){
		
	}
	
	public static EmailUtils getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new EmailUtils();
		}
		return INSTANCE;
	}
	
	public String makeTemplate(String header, String message) {		
		// Endereço do portal que serve o template; a propriedade de sistema aponta outro endereço
		String urlString = System.getProperty("melrator.email.template.url", "https://mail-templates.example/portal");
		BufferedReader br = null;
		try {
			// The current time in milliseconds is appended as a query value, so every fetch uses a
			// different URL.
			URL pageTemplate = new URL(urlString+"/resources/ultima-layout/emailTemplate.html?_="+System.currentTimeMillis());
			String template = "";
			String line = "";
			InputStream is = pageTemplate.openStream();
			br = new BufferedReader(new InputStreamReader(is));
			// Lines are joined with no separator, so the line breaks of the template are dropped.
			while ((line = br.readLine()) != null) {
			    template += line;
			} 
			// Every occurrence of each marker is replaced, HEADER first.
			return template.replace("HEADER", header).replace("MESSAGE", message);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(log, "makeTemplate", e);
		}finally{
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				LogIntelidenteSingleton.getInstance().makeLog(log, "makeTemplate", e);
			}
		}
		
		// Reached only after a failure was logged, so callers get an empty string instead of an
		// exception.
		return "";
	}

	public String mountRow(List<String> values) {
		 
		String row = "";
		String styleLastOfRow = "border-bottom: 1px solid #ddd; padding: 5px;";
		String styleNonLastOfRow = "border-bottom: 1px solid #ddd; border-right: 1px solid #ddd; padding: 5px;";
		row += "<tr>";
		for (String value : values) {
			// A cell's position is found with indexOf; the last cell's style has no right border,
			// so the row has no trailing vertical line.
			if (values.indexOf(value) == values.size() - 1) {
				row += "   <td style=\"" + styleLastOfRow + "\">" + value + "</td>";
			} else {
				row += "   <td style=\"" + styleNonLastOfRow + "\">" + value + "</td>";
			}
		}
		row += "</tr>";
		return row;
	}
	
	public String putInsideTable(String rows) {
		return "<table style=\"width: 100%; text-align: center; border-collapse: collapse;\">"+rows+"</table>";
	}
	
	public String generateRelatorioUsuario(List<RelatorioUsuario> list) {		
		String message = "";
		// The column titles form the first row, so an empty list yields a table holding only this
		// row.
		message += mountRow(Arrays.asList("EMPRESA","ADMIN","DTA. CRIAÇÃO","DTA. EXPIRAÇÃO","DTA. ULT. ACESSO","FONE","CELULAR","EMAIL","ULT. AGENDAMENTO"));
		
		for (RelatorioUsuario ru : list) {
			message += mountRow(Arrays.asList(
					escapeHtml(ru.getEmpStrNme()),
					escapeHtml(ru.getAdmin()),
					escapeHtml(ru.getEmpDtmCriacaoStr()),
					escapeHtml(ru.getEmpDtmExpiracaoStr()),
					escapeHtml(ru.getUltacessoStr()),
					escapeHtml(ru.getEmpChaFone()),
					escapeHtml(ru.getCelular()),
					escapeHtml(ru.getEmail()),
					escapeHtml(ru.getUltagendamentoStr())
					));
		}
		return makeTemplate("Olá", putInsideTable(message));
	}

	/**
	 * Replaces the five HTML-special characters with entities, so Tom & "Jo" becomes Tom &amp;
	 * &quot;Jo&quot;; null is passed through as null.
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
