package br.com.melrator.importacao;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.logImportacao.LogImportacaoSingleton;
import br.com.melrator.odonto.entity.DadosBasico;
import br.com.melrator.odonto.entity.LogErroImportacao;
import br.com.melrator.odonto.entity.LogImportacao;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.Procedimento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.paciente.PacienteSingleton;
import br.com.melrator.procedimento.ProcedimentoSingleton;
import br.com.melrator.security.entity.Empresa;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Importer that reads a spreadsheet (first sheet) into Procedimento records, or semicolon-separated
 * text into Paciente records with their DadosBasico; each instance owns one LogImportacao that is
 * persisted in the constructor and re-read after every persist.
 */
public class ImportacaoProcedimento extends Importacao{

	private static final long serialVersionUID = 1L;
	private Validator validator = null;
	private List<Paciente> pacientesCarregados;

	public ImportacaoProcedimento(Profissional profissionalLogado, Empresa empresaLogada, InputStream stream, List<CampoImportacao> template)  {
		super(profissionalLogado, empresaLogada, stream, template);
		this.pacientesCarregados = new ArrayList<Paciente>();
		// A failure while creating the log is only printed, so the instance can still be built
		// with an unpersisted log.
		try {
			LogImportacao novaImportacao = new LogImportacao();
			novaImportacao.setId(0l);
			novaImportacao.setDataImportacao(new Date());
			novaImportacao.setProfissionalResponsavel(profissionalLogado);
			novaImportacao.setTipoImportacao(TipoImportacao.PROCEDIMENTO.getDescricao());
			novaImportacao.setTemplate(montaTemplate(template));
			novaImportacao.setIdEmpresa(empresaLogada.getEmpIntCod());
			setLogImportacao(novaImportacao);
			persistirLog();
		} catch(Exception e) {
			e.printStackTrace();
		}
		ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
		validator = factory.getValidator();
	    // Closing the factory after taking the validator keeps the validator in use for this
	    // instance.
	    factory.close();

	}

	public LogImportacao carregarPacientes(String typeArq) throws Exception {

		// Any type string containing "xls" (so also "xlsx") goes to the workbook reader;
		// everything else is read as text.
		if(typeArq.contains("xls")) {
			return readXLS();
		}
		return readTXT();
	}
	
	private LogImportacao readXLS() throws Exception {

		XSSFWorkbook workbook = new XSSFWorkbook(getStream());
		XSSFSheet sheetTabela = workbook.getSheetAt(0);

		// getLastRowNum is zero-based and the loop includes it; row 0 is read like data.
		int linhas = sheetTabela.getLastRowNum();
		XSSFRow linhaPlanilha = null;
		Cell celula = null;

		Procedimento procedimento = null;
		List<Procedimento> procedimentos = new ArrayList<Procedimento>();
		Class<?> c = null;
		CampoImportacao campo = null;
		Field field = null;
		Iterator<Cell> it = null;
		int cont = 0;


		try {
			for(int i = 0; i <= linhas; i++) {
				linhaPlanilha = sheetTabela.getRow(i);

				// A missing (empty) row returns null from getRow and is skipped.
				if(linhaPlanilha == null) {
					continue;
				}
				it = linhaPlanilha.cellIterator();

				procedimento = new Procedimento();
				cont = 0;
				// Cells map to template fields by column (an empty cell leaves its field unset), and
				// reading stops past the last template field, so extra cells are ignored.
				while(it.hasNext() && cont != getTemplate().size()) {

					celula = it.next();
					cont = celula.getColumnIndex();
					if(cont >= getTemplate().size()) {
						break;
					}
					campo = getTemplate().get(cont);
					c = campo.getClazz();
					c.newInstance();

					field = c.getDeclaredField(campo.getAtributo());
					field.setAccessible(true);
					if(celula.getCellType() == CellType.NUMERIC) {
						// Numeric fields (BigDecimal as a BigDecimal) receive the number; others the text the cell shows.
						if(Number.class.isAssignableFrom(field.getType())) {
							field.set(procedimento, field.getType() == BigDecimal.class ? BigDecimal.valueOf(celula.getNumericCellValue()) : celula.getNumericCellValue());
						} else {
							field.set(procedimento, new DataFormatter().formatCellValue(celula));
						}
					} else {
						String value = celula.getStringCellValue();
						// Empty text cells leave the field unset rather than writing an empty
						// string.
						if(value != null && !value.equals("")) {
							if(field.getType().isAssignableFrom(Date.class)) {
								SimpleDateFormat simple = new SimpleDateFormat("dd/MM/yyyy");
								field.set(procedimento, simple.parse(value));
							} else {
								field.set(procedimento, value);
							}
						}
					}
					cont++;
				}
				procedimentos.add(procedimento);
			}
		} catch(Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			e.printStackTrace();
			// Any cell error is rethrown as a bare Exception, so the log persistence below is
			// skipped.
			this.falhaImportacao();
		} finally {
			workbook.close();
			this.getStream().close();
		}

		persistirLog();
		this.novosRegistros(procedimentos, ProcedimentoSingleton.getInstance().getBo());
		return getLogImportacao();
	}

	private LogImportacao readTXT() throws Exception {
		LineIterator it = IOUtils.lineIterator(this.getStream(), "UTF-8");

		DadosBasico db = null;
		Paciente paciente = null;
		CampoImportacao campoImp = null;
		Field field = null;
		String line = "";
		String campo = "";
		List<String> campos = new ArrayList<String>();
		int linha = 1;
		while(it.hasNext()) {
			line = it.nextLine();
			campos = new ArrayList<String>();
			//Se achar um ponto e virgula eu cadastro
			if(line.contains(";")) {
				try {
					String value = "";
					// Text after the last semicolon is dropped, so every field, the final one
					// included, must end with ';'; "a;b;" yields two fields.
					for(int j = 0; j< line.length(); j++) {
						if(line.charAt(j) == ';') {
							campos.add(value);
							value = "";
						} else {
							value+= line.charAt(j);
						}
					}
					db  = new DadosBasico();
					paciente = new Paciente();
					// Lines with more fields than the template fill nothing and report no error,
					// but still go through validation.
					if(campos.size() == getTemplate().size()) {
						for(int i = 0; i < getTemplate().size(); i++) {
							campo = campos.get(i).trim();
							if(campo != null && !campo.equals("")) {
								campoImp = getTemplate().get(i);
								Class<?> c = campoImp.getClazz();
								c.newInstance();

								field = c.getDeclaredField(campoImp.getAtributo());
								field.setAccessible(true);
								// Fields declared on Paciente go to the patient; all others are
								// written to the DadosBasico.
								field.set(campoImp.getClazz().isAssignableFrom(Paciente.class) ? paciente : db, campo);
							}
						}
					} else if(campos.size() < getTemplate().size()) {
						//Se for menor o tamanho, ou seja, falta campo. Ira mostrar pro usuario.
						this.novoErro("Faltam campos, mesmo campos vazios deve ser utilizado um ponto e virgula.", line, linha);
					}

					// Only rows whose DadosBasico passes bean validation are queued; each
					// violation is logged against this line.
					if(validarCampos(db,line, linha)) {
						paciente.setIdEmpresa(this.getEmpresaLogada().getEmpIntCod());
						paciente.setPreCadastro("N");
						paciente.setDadosBasico(db);
						paciente.setDataCriacao(new Date());
						paciente.setCriadoPor(this.getProfissionalLogado().getId());
						paciente.setLogImportacao(this.getLogImportacao());
						this.pacientesCarregados.add(paciente);
					}
				} catch (Exception e) {
					LogIntelidenteSingleton.getInstance().makeLog(e);
					e.printStackTrace();
					it.close();
					// A failing line rethrows here and ends the whole import, because the catch
					// sits inside the loop only to log.
					this.falhaImportacao();
				}
			}
			linha++;
		}
		it.close();
		this.getStream().close();
		persistirLog();
		this.novosRegistros(this.pacientesCarregados, PacienteSingleton.getInstance().getBo());
		return getLogImportacao();
	}

	private void falhaImportacao() throws Exception {
		// Turns a caught error into a fresh exception without message or cause for the caller.
		throw new Exception();
	}

	/**
	 * Realiza a validacao do dados basicos do paciente e caso contenha algum erro implementa o erro
	 * o linha e a propria linha
	 * @param db paciente com os dados basicos
	 * @param linha que ocorreu o erro
	 * @param numeroLinha do erro
	 * @return true caso ok, ou false caso não
	 */
	private boolean validarCampos(DadosBasico db, String linha, int numeroLinha) {
		Set<ConstraintViolation<DadosBasico>> restricoes = this.validator.validate(db);
		Iterator<ConstraintViolation<DadosBasico>> it = restricoes.iterator();
		if(restricoes != null && !restricoes.isEmpty()) {
			while(it.hasNext()) {
				// The raw message template is stored, not the interpolated message.
				this.novoErro(it.next().getMessageTemplate(), linha, numeroLinha);
			}
			return false;
		}
		return true;
	}

	private void novoErro(String mensagem, String linha, int numeroLinha) {
		LogErroImportacao logErro = new LogErroImportacao();
		logErro.setId(0l);
		logErro.setLogImportacao(getLogImportacao());
		logErro.setErro(mensagem);
		logErro.setLinha(linha);
		logErro.setNumeroLinha(new BigDecimal(numeroLinha));
		// The error list is created lazily on the first error.
		if(getLogImportacao().getErrosImportacao() == null) {
			getLogImportacao().setErrosImportacao(new ArrayList<LogErroImportacao>());
		}
		getLogImportacao().getErrosImportacao().add(logErro);
	}

	private <T> void novosRegistros(List<T> registros, BO<T> bo) throws Exception {
		try {
			if(registros != null && !registros.isEmpty()) {
				// The imported count is the number of queued records; it is recorded only after the
				// batch persist, and a failed persist is rethrown to the caller.
				if(!bo.persistBatch(registros)) {
					this.falhaImportacao();
				}
				getLogImportacao().setRegistrosImportados(new BigDecimal(registros.size()));
				LogImportacaoSingleton.getInstance().getBo().merge(getLogImportacao());
			}
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			e.printStackTrace();
			this.falhaImportacao();
		}
	}

	private void persistirLog() throws Exception {
		LogImportacaoSingleton.getInstance().getBo().persist(getLogImportacao());
		// The log is replaced by the stored copy so later merges and error entries refer to the
		// persisted entity.
		setLogImportacao(LogImportacaoSingleton.getInstance().getBo().find(getLogImportacao()));
	}


	/**
	 * Verificacao de duplicidade do procedimento; ainda sem implementacao.
	 * @param proc Procedimento que está sendo carregado
	 * @return sempre false.
	 */
	private boolean verificaDuplicidadeProcedimento (Procedimento proc) throws Exception {
		return false;
	}
}
