/*
 * Runs DocumentoSingleton.emitirDocumento from start to finish. A template row is inserted, the
 * PDF is written into a folder named after the company, and a documento_emitido row records its
 * path. The file is then read back with the com.lowagie PDF library to check page count, page text
 * and page width. Cleanup removes the company folder and empties the tables, dependants first.
 */
package br.com.melrator.documento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.Documento;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.security.EmpresaSingleton;
import br.com.melrator.security.entity.Empresa;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DocumentoTest {

	/**
	 * Folder the documents of the company inserted below are expected in; its last segment is that
	 * company's emp_str_nme.
	 */
	private static final File PASTA = new File("/app/odonto/documentos/Clinica Teste Documento");

	@AfterEach
	void limpa() throws Exception {
		FileUtils.deleteDirectory(PASTA);
		Fixture.sql("delete from documento_emitido", "delete from documento", "delete from paciente", "delete from profissional", "delete from seg_empresa");
	}

	/**
	 * Inserts a 'Atestado' template with the given text and layout (null keeps the default) and
	 * loads it back by id through the BO, so emitirDocumento receives a persisted entity.
	 */
	private Documento modelo(String texto, String layout) throws Exception {
		Long id = ((Number) Fixture.value("insert into documento (descricao, modelo, layout) values ('Atestado', ?, ?) returning id", texto, layout)).longValue();
		return DocumentoSingleton.getInstance().getBo().find(id);
	}

	@Test
	void emiteOPdfDoModeloParaOPaciente() throws Exception {
		Long idEmpresa = ((Number) Fixture.value("insert into seg_empresa (emp_str_nme) values ('Clinica Teste Documento') returning emp_int_cod")).longValue();
		Empresa empresa = EmpresaSingleton.getInstance().getBo().find(idEmpresa);
		Profissional emissor = Fixture.save(new Profissional());
		Paciente paciente = Fixture.save(new Paciente());

		// An empty html argument means the template text is used, and its '|new-page|' marker
		// splits it into the two pages asserted below.
		File arquivo = DocumentoSingleton.getInstance().emitirDocumento(modelo("Atesto que compareceu.|new-page|Assinatura", null), "", emissor, null, paciente, empresa);

		String caminho = (String) Fixture.value("select path_documento from documento_emitido where id_paciente = ? and id_emitido_por = ?", paciente.getId(), emissor.getId());
		assertEquals(new File(caminho), arquivo);
		// The file name ends in "_Atestado-<patient id>.pdf"; what comes before the underscore is
		// not checked.
		assertTrue(caminho.startsWith(PASTA + "/") && caminho.endsWith("_Atestado-" + paciente.getId() + ".pdf"));
		PdfReader pdf = new PdfReader(caminho);
		assertEquals(2, pdf.getNumberOfPages());
		assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains("Atesto que compareceu."));
		assertTrue(new PdfTextExtractor(pdf).getTextFromPage(2).contains("Assinatura"));
		// With a null layout the page is 842 points wide, the long side of A4, so the default is
		// landscape A4; 1 point of tolerance.
		assertEquals(842f, pdf.getPageSizeWithRotation(1).getWidth(), 1f);

		// o html informado substitui o modelo; sem paciente o nome não leva o id; A5 deitado
		DocumentoSingleton.getInstance().emitirDocumento(modelo("modelo", "A5"), "Texto livre", emissor, emissor, null, empresa);
		// The row is found by modelo = 'Texto livre', so the stored modelo column holds the html
		// that was passed in, not the template text.
		caminho = (String) Fixture.value("select path_documento from documento_emitido where id_paciente is null and modelo = 'Texto livre'");
		pdf = new PdfReader(caminho);
		assertTrue(caminho.endsWith("_Atestado.pdf") && new PdfTextExtractor(pdf).getTextFromPage(1).contains("Texto livre"));
		assertEquals(595f, pdf.getPageSizeWithRotation(1).getWidth(), 1f);

		// o nome da empresa não tira o arquivo da pasta de documentos
		Empresa fora = EmpresaSingleton.getInstance().getBo().find(Fixture.id("insert into seg_empresa (emp_str_nme) values ('../Fora') returning emp_int_cod"));
		// Fixture.id is used here instead of casting Fixture.value, and the company is loaded
		// through the BO before emitirDocumento is called with it.
		assertThrows(IllegalArgumentException.class, () -> DocumentoSingleton.getInstance().emitirDocumento(modelo("x", null), "", emissor, null, paciente, fora));
	}
}
