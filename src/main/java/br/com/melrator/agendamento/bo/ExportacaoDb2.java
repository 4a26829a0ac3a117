/*
 * Standalone program that connects to a DB2 database over JDBC and exports the fiscal note XML
 * documents of one CNPJ into one directory. main opens the connection and creates the directory.
 * It then exports authorized and cancelled notes, followed by correction letters (CCe), and both
 * exports share the same connection and target directory. Each export runs one outer query and,
 * for each row, further queries keyed by the note key, then writes one UTF-8 file named after that
 * key.
 */
package br.com.melrator.agendamento.bo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExportacaoDb2 {
	
	public static void main(String[] args) throws SQLException, IOException {

		String jdbcClassName = "com.ibm.db2.jcc.DB2Driver";
		String url = "jdbc:db2://db2host.example:50000/NFE";
		String user = "db2inst1";
		String password = "<PASSWORD>";
		
		Connection connection = null;		
		try {
			// Loading the driver class registers it with DriverManager before getConnection is
			// called.
			Class.forName(jdbcClassName);			
			connection = DriverManager.getConnection(url, user, password);
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Export runs in finally, so connection failures are only printed, without the
			// completion message.
			if (null != connection) {
				System.out.println("Connectado");
				Statement stmt = connection.createStatement();
				String cnpj = "00000000000000";
				String diretorio = "C:\\Users\\usuario\\OneDrive\\Área de Trabalho\\notas\\" + cnpj + "\\";
				// mkdir creates only the last folder, named after the CNPJ, so the parent path
				// must already exist.
				new File(diretorio).mkdir();
				
				// Notes are exported before correction letters. Their file names differ by suffix,
				// so files from one export do not overwrite files from the other.
				exportaAutorizadasECanceladas(connection, cnpj, diretorio);
				exportaCCe(connection, cnpj, diretorio);
				
				stmt.closeOnCompletion();
				stmt.close();
			}

			if (null != connection)
				System.out.println("Exportação concluída!");
			// connection must be closed
			try {
				if (connection != null)
					connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void exportaAutorizadasECanceladas(Connection connection, String cnpj, String diretorio) throws SQLException, IOException {
		Statement stmt = connection.createStatement();
		
		// Only log rows whose description marks the note as authorized are read. Columns are used
		// by position: key, client return, then return.
		ResultSet rs = stmt.executeQuery("SELECT NFENOTALOGCHV, NFENOTALOGRETCLI,NFENOTALOGRET FROM NFE.NFETCADNOTALOG WHERE NFEENTCODIGO IN (SELECT NFEENTCODIGO FROM  NFE.NFETCADENTIDADE WHERE NFEENTDOCUMENTO = '" + cnpj + "') AND NFENOTALOGDSC = 'Autorizado o uso da NF-e'");
		
		while (rs.next()) {
			String chave = rs.getString(1);

			Statement stmtNumero = connection.createStatement();
			ResultSet rsNumero = stmtNumero.executeQuery("SELECT NFEWSNOTANRO FROM NFE.NFETWSRECNOTA WHERE NFEWSIDNOTA = 'NFe"+chave+"'");
			// If several rows match, the last number read is kept; if none match, the value stays
			// 0.
			Integer numeroNota = 0;
			while(rsNumero.next()) {
				
				numeroNota = rsNumero.getInt(1);
			}
			stmtNumero.close();
		
			String xml = rs.getString(2);
			// The third column holds the protocol alone and is used only when the XML has to be
			// rebuilt below.
			String somenteProtNfe = rs.getString(3);
			
			// The default name is the key plus ".xml"; for example, key K gives diretorio +
			// "K.xml". The cancellation branch changes this name.
			String nomeArquivo = diretorio + chave + ".xml";
			
			xml.replace("The markup in the document preceding the root element must be well-formed.", "AUTORIZADO O USO DA NF-e");
			// With DOTALL, "." also crosses line breaks, so an nfeProc spanning several lines is
			// captured whole.
			Pattern pattern = Pattern.compile("(.*<\\/nfeProc>)", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(xml);
			String xmlLimpo = "";
			if (matcher.find()) {
				// The greedy group takes everything up to the last </nfeProc>. Then the <XML>
				// wrapper tags are removed and the parser error text is replaced by the
				// authorization label.
				xmlLimpo = matcher.group(1).replace("<XML>", "").replace("</XML>", "").replace("The markup in the document preceding the root element must be well-formed.", "AUTORIZADO O USO DA NF-e");
			} else {
				// The (.|\n) alternative lets the cancellation body span several lines, as DOTALL does
				// for the nfeProc pattern above.
				Pattern pattern2 = Pattern.compile("<retCancNFe((.|\n)*)");
				Matcher matcher2 = pattern2.matcher(xml);
				if (matcher2.find()) {
					nomeArquivo = diretorio + chave + "_cancelado.xml";
					// group(1) holds only what follows "<retCancNFe", so the tag name is put back
					// before it. The result is written to key_cancelado.xml.
					xmlLimpo = "<retCancNFe " + matcher2.group(1).replace("</XML>", "");
				}
			}
			
			// No usable log content: rebuild the nfeProc from the sent note and its protocol
			if ("".equals(xmlLimpo)) {
				Statement stmtConteudo = connection.createStatement();
				ResultSet rsConteudo = stmtConteudo.executeQuery("SELECT NFENOTACONTEUDO FROM NFE.NFETCADNOTA WHERE nfenotaid = 'NFe"+chave+"'");
				String conteudoEnvio = "";
				while(rsConteudo.next()) {
					conteudoEnvio = rsConteudo.getString(1);
				}
				stmtConteudo.close();
				// The sent note content and the protocol are wrapped in one nfeProc root with the
				// portal namespace. If the note query finds no row, conteudoEnvio stays "" and
				// only the protocol is wrapped.
				xmlLimpo = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><nfeProc versao=\"2.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\">" + conteudoEnvio+somenteProtNfe+"</nfeProc>";
			}
			
			if ("".equals(xmlLimpo)) {
				System.out.println("AINDA TEM XML VAZIO!!");		
			} else {
				// The file is written in UTF-8, and an existing file with the same name is
				// overwritten.
				try (BufferedWriter writer = new BufferedWriter(new FileWriter(nomeArquivo, StandardCharsets.UTF_8))) {
					writer.write(xmlLimpo);
				}
			}
		}
		stmt.close();
	}
	
	public static void exportaCCe(Connection connection, String cnpj, String diretorio) throws SQLException, IOException {
		Statement stmt = connection.createStatement();
		// Only events with the registered-and-linked status are selected. Each row gives the note
		// key and the event detail.
		ResultSet rs = stmt.executeQuery("SELECT nfecceeventochave,NFECCEEVENTODET FROM NFE.NFETCCEEVENTO WHERE NFECCELOTEENTCODIGO IN ( SELECT NFEENTCODIGO FROM NFE.NFETCADENTIDADE WHERE NFEENTDOCUMENTO = '" + cnpj + "' ) AND NFECCEEVENTOSITMSG = 'Evento registrado e vinculado a NF-e'");
		while (rs.next()) {
			String chave = rs.getString(1);
			String nomeArquivo = diretorio + chave + "_carta_correcao.xml";
			String conteudoCCe = rs.getString(2);
			
			Statement stmtResposta = connection.createStatement();
			// The response is found by the same key and status text. If several rows match, the
			// last one wins; if none match, respostaCCe stays "".
			ResultSet rsResposta = stmtResposta.executeQuery("SELECT NFECCEEVENTOLOGRET FROM NFE.NFETCCEEVENTOLOG WHERE NFECCEEVENTOLOGDSC = 'Evento registrado e vinculado a NF-e' AND NFECCEEVENTOLOGCHV = '"+chave+"'");
			String respostaCCe = "";
			while(rsResposta.next()) {
				respostaCCe = rsResposta.getString(1);
			}
			stmtResposta.close();
			
			// The detail and its response are placed under one envEvento root; for example, detail
			// D and response R give <envEvento ...>DR</envEvento>.
			conteudoCCe = "<envEvento xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"1.00\">" + conteudoCCe + respostaCCe + "</envEvento>";
			
			// Each file is named key_carta_correcao.xml, so a later event for the same key
			// overwrites the file written by an earlier one.
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(nomeArquivo, StandardCharsets.UTF_8))) {
				writer.write(conteudoCCe);
			}
		}
		stmt.close();
	}
}
