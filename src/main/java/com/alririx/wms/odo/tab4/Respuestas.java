/*
 * Holds one reply as seven String fields, readable directly or through getter and setter pairs;
 * the list adapters in this package only count a query's replies, to fill the number shown in the
 * circle.
 */
package com.alririx.wms.odo.tab4;

public class Respuestas {

	/**
	 * These fields are public, so any code can change them without the setters, and the setters
	 * add no checks of their own.
	 */
	public String IdConsultas = null;
	public String IdRespuesta = null;
	public String NumColegiado = null;
	public String Titulo = null;
	public String Autor = null;
	public String Descripcion = null;
	public String Fecha = null;
	
	/**
	 * Every field starts as an empty string rather than null, so a caller can read or concatenate
	 * any field before it is set.
	 */
	public Respuestas(){
		IdConsultas = "";
		IdRespuesta = "";
		NumColegiado = "";
		Titulo = "";
		Autor = "";
		Descripcion = "";
		Fecha = "";
	}
	
	/**
	 * The seven arguments map one to one, in order, onto the fields; nothing is checked, so a null
	 * argument leaves that field null.
	 */
	public Respuestas(String IdCons, String IdResp, String NumCol, String Tit, String Aut, String Descrip, String Fech){
		IdConsultas = IdCons;
		IdRespuesta = IdResp;
		NumColegiado = NumCol;
		Titulo = Tit;
		Autor = Aut;
		Descripcion = Descrip;
		Fecha = Fech;
	}
	
	public String getIdConsultas() {
		return IdConsultas;
	}
	public void setIdConsultas(String idConsultas) {
		IdConsultas = idConsultas;
	}
	public String getIdRespuesta() {
		return IdRespuesta;
	}
	public void setIdRespuesta(String idRespuesta) {
		IdRespuesta = idRespuesta;
	}
	public String getNumColegiado() {
		return NumColegiado;
	}
	public void setNumColegiado(String numColegiado) {
		NumColegiado = numColegiado;
	}
	public String getTitulo() {
		return Titulo;
	}
	public void setTitulo(String titulo) {
		Titulo = titulo;
	}
	public String getAutor() {
		return Autor;
	}
	public void setAutor(String autor) {
		Autor = autor;
	}
	public String getDescripcion() {
		return Descripcion;
	}
	public void setDescripcion(String descripcion) {
		Descripcion = descripcion;
	}
	public String getFecha() {
		return Fecha;
	}
	public void setFecha(String fecha) {
		Fecha = fecha;
	}
	
}
