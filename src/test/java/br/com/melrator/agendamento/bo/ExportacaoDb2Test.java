/*
 * Tests ExportacaoDb2 against an in-memory H2 database seeded from a script. main must write
 * authorized, cancelled and reconstructed notes and correction letters as XML files under
 * DIRETORIO. The export methods must close every statement they open. After each test the files
 * and the stub URL property are removed.
 */
package br.com.melrator.agendamento.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ExportacaoDb2Test {

	// The code's Windows directory string: on this system a name prefix in the working directory.
	static final String DIRETORIO = "C:\\Users\\usuario\\OneDrive\\Área de Trabalho\\notas\\00000000000000\\";
	static final String CHAVE = "352001000000000000005500100000000";
	/**
	 * The empty first entry makes limpa delete the DIRETORIO path itself. The other entries are
	 * the expected outputs, indexed as in the assertions.
	 */
	static final String[] ARQUIVOS = { "", CHAVE + "11000000011.xml", CHAVE + "21000000022_cancelado.xml",
			CHAVE + "31000000033.xml", CHAVE + "11000000011_carta_correcao.xml" };
	/**
	 * A named in-memory H2 database; INIT runs the schema and data script when a connection opens.
	 */
	static final String H2 = "jdbc:h2:mem:nfe;INIT=RUNSCRIPT FROM 'src/test/resources/nfe-db2.sql'";

	@AfterEach
	void limpa() {
		System.clearProperty("db2.stub.url");
		for (String nome : ARQUIVOS)
			new File(DIRETORIO + nome).delete();
	}

	@Test
	void mainExportaNotasCanceladasReconstruidasECartasDoCnpj() throws Exception {
		// The test hands main the H2 URL through this property, and limpa clears it so no other
		// test inherits it.
		System.setProperty("db2.stub.url", H2);
		ExportacaoDb2.main(new String[0]);

		assertTrue(new File(DIRETORIO).isDirectory());
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<nfeProc versao=\"2.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\">"
				+ "<NFe>São</NFe><protNFe>1</protNFe></nfeProc>", le(ARQUIVOS[1]));
		assertEquals("<retCancNFe  versao=\"2.00\"><infCanc><cStat>101</cStat></infCanc></retCancNFe>", le(ARQUIVOS[2]));
		// The third note is expected as a full nfeProc assembled from its NFe and protNFe parts,
		// without the newline that the first file has after the XML declaration.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><nfeProc versao=\"2.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\">"
				+ "<NFe><infNFe Id=\"NFe" + CHAVE + "31000000033\"/></NFe>"
				+ "<protNFe versao=\"2.00\"><infProt><cStat>100</cStat></infProt></protNFe></nfeProc>", le(ARQUIVOS[3]));
		assertEquals("<envEvento xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"1.00\">"
				+ "<evento versao=\"1.00\"><infEvento><xCorrecao>Texto</xCorrecao></infEvento></evento>"
				+ "<retEvento versao=\"1.00\"><infEvento><cStat>135</cStat></infEvento></retEvento></envEvento>", le(ARQUIVOS[4]));
		// neither the rejected note nor the other CNPJ's note is exported
		assertFalse(new File(DIRETORIO + CHAVE + "41000000044.xml").exists());
		assertFalse(new File(DIRETORIO + "35200111111111111111550010000000051000000055.xml").exists());
	}

	@Test
	void exportacaoFechaAsConsultasDeCadaNota() throws Exception {
		List<Statement> consultas = new ArrayList<>();
		// MODE=DB2 turns on H2's DB2 compatibility.
		try (Connection c = DriverManager.getConnection(H2 + ";MODE=DB2")) {
			// The proxy forwards every Connection call to the real connection and records each
			// Statement it returns, prepared ones included, so the test can check them after both
			// exports.
			Connection proxy = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, (o, m, a) -> {
				Object r = m.invoke(c, a);
				if (r instanceof Statement)
					consultas.add((Statement) r);
				return r;
			});
			ExportacaoDb2.exportaAutorizadasECanceladas(proxy, "00000000000000", DIRETORIO);
			ExportacaoDb2.exportaCCe(proxy, "00000000000000", DIRETORIO);
			for (Statement s : consultas)
				assertTrue(s.isClosed());
		}
	}

	static String le(String nome) throws IOException {
		try (FileInputStream in = new FileInputStream(DIRETORIO + nome)) {
			// Decoding as UTF-8 lets the accented text in the first note compare equal.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
