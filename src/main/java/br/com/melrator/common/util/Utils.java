/*
 * Static helpers to format dates, move a date to the start or end of its day, count calendar
 * months between dates, dump the current stack trace and strip accents.
 */
package br.com.melrator.common.util;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.stream.Collectors;

/**
 * Utilitários de datas e textos.
 */
public class Utils {

	public enum ValidacaoLancamento {
		VALIDADO, NAO_VALIDADO
	}

	public static String dateToString(Date data, String formato) {
		// A null date yields null; a new formatter is built on each call.
		return data == null ? null : new SimpleDateFormat(formato).format(data);
	}

	/**
	 * Uses the default time zone and calendar; the date is kept and only the time fields are
	 * replaced.
	 */
	private static Date ajustaHora(Date data, int hora, int minuto, int segundo, int milissegundo) {
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		c.set(Calendar.HOUR_OF_DAY, hora);
		c.set(Calendar.MINUTE, minuto);
		c.set(Calendar.SECOND, segundo);
		c.set(Calendar.MILLISECOND, milissegundo);
		return c.getTime();
	}

	public static Date formataComecoDia(Date data) {
		return ajustaHora(data, 0, 0, 0, 0);
	}

	public static Date formataFimDia(Date data) {
		// Ending at 23:59:59.999 means a range from formataComecoDia to this value covers the
		// whole day.
		return ajustaHora(data, 23, 59, 59, 999);
	}

	/**
	 * Diferença em meses de calendário entre as duas datas.
	 */
	public static int monthsBetween(Date inicio, Date fim) {
		Calendar i = Calendar.getInstance();
		i.setTime(inicio);
		Calendar f = Calendar.getInstance();
		f.setTime(fim);
		// Day of month is ignored: from the last day of one month to the first of the next gives
		// 1, and fim before inicio gives a negative count.
		return (f.get(Calendar.YEAR) - i.get(Calendar.YEAR)) * 12 + f.get(Calendar.MONTH) - i.get(Calendar.MONTH);
	}

	public static String getStackTrace() {
		return Arrays.stream(Thread.currentThread().getStackTrace()).map(String::valueOf)
				.collect(Collectors.joining("\n"));
	}

	public static String unaccent(String texto) {
		return texto == null ? null
				: Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}", "");
	}
}
