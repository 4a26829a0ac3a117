/*
 * Immutable holder for one installment to be posted; all six fields are set once in the
 * constructor and only read through getters, with no checks, so any of them may be null.
 */
package br.com.melrator.lancamento.objects;

import br.com.melrator.odonto.entity.Tarifa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Uma parcela a lançar: valor, forma de pagamento, número/total e datas.
 */
public class LancamentoParcelaInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final BigDecimal valor;
	private final Tarifa formaPagamento;
	/**
	 * parcela is this installment's number and total the installment count, e.g. 2 and 5 for the
	 * second of five.
	 */
	private final Integer parcela;
	private final Integer total;
	private final Date dataPagamento;
	private final Date dataCredito;

	public LancamentoParcelaInfo(BigDecimal valor, Tarifa formaPagamento, Integer parcela, Integer total,
			Date dataPagamento, Date dataCredito) {
		this.valor = valor;
		this.formaPagamento = formaPagamento;
		this.parcela = parcela;
		this.total = total;
		this.dataPagamento = dataPagamento;
		this.dataCredito = dataCredito;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public Tarifa getFormaPagamento() {
		return formaPagamento;
	}

	public Integer getParcela() {
		return parcela;
	}

	public Integer getTotal() {
		return total;
	}

	public Date getDataPagamento() {
		return dataPagamento;
	}

	public Date getDataCredito() {
		return dataCredito;
	}
}
