package br.com.melrator.documento;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.documento.bo.DocumentoBO;
import br.com.melrator.documentoEmitido.DocumentoEmitidoSingleton;
import br.com.melrator.odonto.entity.Documento;
import br.com.melrator.odonto.entity.DocumentoEmitido;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.security.entity.Empresa;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DocumentoSingleton extends SingletonController<DocumentoBO> implements Serializable {

	private static final long serialVersionUID = 7651100449565415591L;

	private static DocumentoSingleton INSTANCE;

	public DocumentoSingleton() {
		setClazz(DocumentoBO.class);
	}

	public static DocumentoSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DocumentoSingleton();
		}
		return INSTANCE;
	}

	/**
	 * Emite um documento
	 *
	 * @param modelo Modelo cadastrado
	 * @param htmlCustom Html personalizado. Se for informado, substitui o formato do
	 * modelo
	 * @param profissional profissional logado
	 * @param profissionalSelecionado Caso tenha selecionado algum profissional ao emitir o documento
	 */
	public File emitirDocumento(Documento modelo, String htmlCustom, Profissional profissional, Profissional profissionalSelecionado, Paciente paciente, Empresa empresa) throws Exception {

		String docPath = "/app/odonto/documentos/" + empresa.getEmpStrNme() + "/";
		// The timestamp has one-second resolution, so two documents with the same description and
		// patient emitted in the same second get the same file name.
		String docName = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date()) + "_";

		// A null or empty custom html falls back to the model's own text, which is also what gets
		// stored on the issued record.
		String html = htmlCustom != null && !htmlCustom.isEmpty() ? htmlCustom : modelo.getModelo();

		DocumentoEmitido doc = new DocumentoEmitido();
		doc.setDataEmissao(new Date());
		doc.setEmitidoPor(profissional);
		doc.setProfissionalSelecionado(profissionalSelecionado);

		if (paciente != null) {
			docName += modelo.getDescricao() + "-" + paciente.getId() + ".pdf";
			doc.setEmitidoPara(paciente);
		} else {
			docName += modelo.getDescricao() + ".pdf";
		}
		// The company folder stays inside the documents folder, and the file inside the company folder
		Path pasta = Paths.get(docPath).normalize();
		if (!pasta.startsWith("/app/odonto/documentos") || !Paths.get(docPath, docName).normalize().startsWith(pasta)) {
			throw new IllegalArgumentException("Caminho fora da pasta de documentos: " + docPath + docName);
		}

		doc.setPathDocumento(docPath + docName);
		doc.setDocumentoModelo(modelo);
		doc.setModelo(html);

		// The file is written before the record is persisted, so a failure while persisting leaves
		// a file on disk with no matching record.
		File file = this.writeDocument(html, docPath, docName, modelo.getLayout());

		DocumentoEmitidoSingleton.getInstance().getBo().persist(doc);

		return file;
	}

	private File writeDocument(String content, String outputPath, String docName, String layout) throws Exception {
		if (layout == null || layout.isEmpty()) {
			layout = "A4";
		}
		Document documento = null;
		// Only A3, A4 and A5 are matched; any other layout leaves documento null, and the next
		// call fails. Every size is rotated to landscape with 30-point margins.
		switch (layout) {
			case "A3":
				documento = new Document(PageSize.A3.rotate(), 30, 30, 30, 30);
				break;
			case "A4":
				documento = new Document(PageSize.A4.rotate(), 30, 30, 30, 30);
				break;
			case "A5":
				documento = new Document(PageSize.A5.rotate(), 30, 30, 30, 30);
				break;
		}
		// The writer must be attached before the document is opened
		ByteArrayOutputStream outputData = new ByteArrayOutputStream();
		PdfWriter.getInstance(documento, outputData);

		documento.open();
		documento.newPage();

		// Pages split only when the marker "|new-page|" is present, at each of those markers.
		if (content.contains("|new-page|")) {

			String[] paginas = content.split("\\|new-page\\|");

			// A page break follows every piece, including the last one, so the document ends with
			// a page break.
			for (int i = 0; i < paginas.length; i++) {
				documento.add(new Paragraph(paginas[i]));

				documento.newPage();
			}

		} else {
			documento.add(new Paragraph(content));
		}

		documento.close();

		File file = new File(outputPath);
		file.mkdirs();

		// The file is written under the directory from outputPath, and the PDF itself is returned.
		FileOutputStream out = new FileOutputStream(file + "/" + docName);
		out.write(outputData.toByteArray());
		outputData.flush();
		outputData.close();

		// Empties the stream
		out.flush();
		out.close();

		return new File(file, docName);
	}
}
