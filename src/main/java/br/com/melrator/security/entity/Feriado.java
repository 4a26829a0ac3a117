/*
 * JPA entity for one holiday date in table FERIADO; the database generates the id on insert, and
 * the class only lets callers read the id and set the date.
 */
package br.com.melrator.security.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "FERIADO")
public class Feriado implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Only the calendar day is stored, so any time of day in data is dropped.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "DATA")
	private Date data;

	public Long getId() {
		return id;
	}

	public void setData(Date data) {
		this.data = data;
	}
}
