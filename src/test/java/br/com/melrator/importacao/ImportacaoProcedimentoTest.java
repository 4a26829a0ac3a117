/*
 * Feeds ImportacaoProcedimento with in-memory files, a semicolon text of patients and a generated
 * xlsx sheet of procedures, then checks the rows and logs the import leaves in the database. Each
 * import first creates its own empresa and Profissional, and limpa empties the touched tables
 * after every test. The tests pin how lines are numbered, which lines become error logs, and when
 * the import count is written.
 */
package br.com.melrator.importacao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.DadosBasico;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.Procedimento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.security.EmpresaSingleton;
import br.com.melrator.security.entity.Empresa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ImportacaoProcedimentoTest {

	@AfterEach
	void limpa() {
		// Deletes run in the listed order; paciente goes first because its rows point at
		// dados_basicos and log_importacao, as the join in the first test shows.
		Fixture.sql("delete from paciente", "delete from procedimento", "delete from dados_basicos", "delete from log_erro_importacao", "delete from log_importacao",
				"delete from profissional", "delete from seg_empresa");
	}

	private void importa(String arquivo) throws Exception {
		// The patient template maps the three semicolon fields, in order, to name, mobile and
		// status.
		importa(arquivo.getBytes(StandardCharsets.UTF_8), "txt", new CampoImportacao(DadosBasico.class, "nome"),
				new CampoImportacao(DadosBasico.class, "celular"), new CampoImportacao(Paciente.class, "status"));
	}

	private void importa(byte[] arquivo, String tipo, CampoImportacao... template) throws Exception {
		// The empresa row is inserted by SQL, and then loaded through its BO by the generated id
		// so the importer receives an Empresa entity.
		Long idEmpresa = ((Number) Fixture.value("insert into seg_empresa (emp_str_nme) values ('Clínica Import') returning emp_int_cod")).longValue();
		Empresa empresa = EmpresaSingleton.getInstance().getBo().find(idEmpresa);
		Profissional profissional = Fixture.save(new Profissional());
		new ImportacaoProcedimento(profissional, empresa, new ByteArrayInputStream(arquivo), Arrays.asList(template)).carregarPacientes(tipo);
	}

	private Object valor(String sql) {
		return Fixture.value(sql);
	}

	@Test
	void importaPacientesDoTextoERegistraOErro() throws Exception {
		importa("Ana Souza;11999990000;A;\n ;11888880000;A;\nRui Lima;;I;\n");

		assertEquals("Ana Souza/11999990000/A,Rui Lima//I", valor("select string_agg(d.nome || '/' || coalesce(d.celular, '') || '/' || p.status, ',' order by d.nome)"
				+ " from paciente p join dados_basicos d on d.id = p.id_dados_basicos join log_importacao l on l.id = p.id_log_importacao"
				+ " join seg_empresa e on e.emp_int_cod = p.id_empresa where p.pre_cadastro = 'N' and p.criado_por = l.id_profissional_responsavel"));
		// The count is 2 because the failed line is not counted; the template is logged as
		// Class.field pairs, each ending in a semicolon.
		assertEquals("2/Procedimento/DadosBasico.nome;DadosBasico.celular;Paciente.status;", valor("select registros_importados || '/' || tipo_importacao || '/' || template from log_importacao"));
		assertEquals("Nome obrigatório/2/ ;11888880000;A;", valor("select erro || '/' || numero_linha || '/' || linha from log_erro_importacao"));
	}

	private void importaPlanilha(Object[][] linhas) throws Exception {
		XSSFWorkbook planilha = new XSSFWorkbook();
		XSSFSheet folha = planilha.createSheet();
		for (int i = 0; i < linhas.length; i++) {
			// Rows go on even indexes 0, 2, 4, leaving an empty row between each pair, which the
			// import must skip.
			Row linha = folha.createRow(i * 2);
			for (int j = 0; j < 3; j++) {
				// Strings become text cells, other non-null values numeric cells, and a null
				// leaves the cell absent.
				if (linhas[i][j] instanceof String) {
					linha.createCell(j).setCellValue((String) linhas[i][j]);
				} else if (linhas[i][j] != null) {
					linha.createCell(j).setCellValue((Double) linhas[i][j]);
				}
			}
		}
		ByteArrayOutputStream arquivo = new ByteArrayOutputStream();
		planilha.write(arquivo);

		importa(arquivo.toByteArray(), "xlsx", new CampoImportacao(Procedimento.class, "descricao"),
				new CampoImportacao(Procedimento.class, "codigoConvenio"), new CampoImportacao(Procedimento.class, "valor"));
	}

	@Test
	void importaProcedimentosDaPlanilhaPorColunaAteAUltimaLinhaPulandoLinhasVazias() throws Exception {
		importaPlanilha(new Object[][] {{"Limpeza", 81000065.0, 19.9}, {"Restauração", null, 120.0}, {"Extração", "82000174", 90.5}});

		// The numeric code 81000065.0 is expected back as 81000065, and values come back with two
		// decimals, 19.9 as 19.90.
		assertEquals("Extração/82000174/90.50,Limpeza/81000065/19.90,Restauração//120.00", valor("select string_agg(descricao || '/'"
				+ " || coalesce(codigo_convenio, '') || '/' || valor, ',' order by descricao) from procedimento"));
		assertEquals("3", valor("select registros_importados || '' from log_importacao"));
	}

	@Test
	void falhaAoGravarOsProcedimentosChegaAoChamadorSemContagem() throws Exception {
		// The 256-character description makes the second row fail, and the whole call must throw.
		assertThrows(Exception.class, () -> importaPlanilha(new Object[][] {{"Limpeza", "81000065", 19.9}, {"x".repeat(256), "1", 1.0}}));

		// Count 0 shows the valid first row was not kept either; a missing log row and a null
		// count both render as null here.
		assertEquals("0/null", valor("select count(*) || '/' || (select coalesce(registros_importados || '', 'null') from log_importacao) from procedimento"));
	}

	@Test
	void linhaCurtaEhErroELinhaSemPontoEVirgulaContaNaNumeracao() throws Exception {
		importa("cabecalho sem separador\nAna;119;\n");

		assertEquals(0L, ((Number) valor("select count(*) from paciente")).longValue());
		assertEquals("2:Faltam campos, mesmo campos vazios deve ser utilizado um ponto e virgula.,2:Nome obrigatório",
				valor("select string_agg(numero_linha || ':' || erro, ',' order by erro) from log_erro_importacao"));
		assertEquals(null, valor("select registros_importados from log_importacao"));
	}
}
