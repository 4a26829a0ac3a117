/*
 * Abstract base holding the context of a file import: the logged-in professional and company, the
 * input stream, the column template and an import log. The constructor fixes everything except the
 * log, which is attached later through setLogImportacao. montaTemplate renders a column list as
 * text.
 */
package br.com.melrator.importacao;

import br.com.melrator.odonto.entity.LogImportacao;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.security.entity.Empresa;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Base das importações de arquivo: quem importa, de qual empresa, o arquivo, o template das colunas
 * e o log da importação.
 */
public abstract class Importacao implements Serializable {

	private static final long serialVersionUID = 1L;

	private Profissional profissionalLogado;
	private Empresa empresaLogada;
	/**
	 * transient, so the stream is not serialized and getStream returns null after deserialization.
	 */
	private transient InputStream stream;
	private List<CampoImportacao> template;
	private LogImportacao logImportacao;

	public Importacao(Profissional profissionalLogado, Empresa empresaLogada, InputStream stream, List<CampoImportacao> template) {
		this.profissionalLogado = profissionalLogado;
		this.empresaLogada = empresaLogada;
		this.stream = stream;
		this.template = template;
	}

	/**
	 * O template como texto, uma coluna por item: "Classe.atributo;".
	 */
	public String montaTemplate(List<CampoImportacao> template) {
		// Reads the parameter, not the template field; an empty list gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (CampoImportacao campo : template) {
			// Example: columns (Paciente.class, "nome") then (Paciente.class, "cpf") give
			// "Paciente.nome;Paciente.cpf;", with a semicolon after the last column too.
			sb.append(campo.getClazz().getSimpleName()).append('.').append(campo.getAtributo()).append(';');
		}
		return sb.toString();
	}

	public Profissional getProfissionalLogado() {
		return profissionalLogado;
	}

	public Empresa getEmpresaLogada() {
		return empresaLogada;
	}

	public InputStream getStream() {
		return stream;
	}

	public List<CampoImportacao> getTemplate() {
		return template;
	}

	public LogImportacao getLogImportacao() {
		return logImportacao;
	}

	public void setLogImportacao(LogImportacao logImportacao) {
		this.logImportacao = logImportacao;
	}
}
