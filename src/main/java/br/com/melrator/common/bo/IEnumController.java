/*
 * Contract for enums stored by a text label, read through getRotulo.
 */
package br.com.melrator.common.bo;

public interface IEnumController {

	String getRotulo();
}
