/*
 * Data holder for one query: String fields for its identifiers, title, author, description, two
 * image paths and date, plus its list of Respuestas. The fields are public, and the getters and
 * setters read and write them directly.
 */
package com.alririx.wms.odo.tab4;

import java.util.ArrayList;

public class Consultas {
	
	public String IdConsultas = null;
	public String NumColegiado = null;
	public String Titulo = null;
	public String Autor = null;
	public String Descripcion = null;
	public String RutaImagenUNO = null;
	public String RutaImagenDOS = null;
	public String Fecha = null;
	
	/**
	 * Left null by the no-argument constructor; LazyAdapter treats null as zero answers and hides
	 * the count circle.
	 */
	public ArrayList<Respuestas> RespuestasAlmacenadas = null;
	
	/**
	 * Starts every String as empty rather than null, so length checks such as LazyAdapter's
	 * image-path test work on a fresh object; the answer list stays null.
	 */
	public Consultas()
	{
		IdConsultas = "";
		NumColegiado = "";
		Titulo = "";
		Autor = "";
		Descripcion = "";
		RutaImagenUNO = "";
		RutaImagenDOS = "";
		Fecha = "";
	}
	
	/**
	 * Stores each reference as passed, including the answer list, so later changes to that list
	 * are seen through this object.
	 */
	public Consultas(String IdConsultas, String NumColegiado, String Titulo, String Autor, String Descripcion, String RutaImagenUNO, String RutaImagenDOS, String Fecha, ArrayList<Respuestas> RespuestasAlmacenadas)
	{
		this.IdConsultas = IdConsultas;
		this.NumColegiado = NumColegiado;
		this.Titulo = Titulo;
		this.Autor = Autor;
		this.Descripcion = Descripcion;
		this.RutaImagenUNO = RutaImagenUNO;
		this.RutaImagenDOS = RutaImagenDOS;
		this.Fecha = Fecha;
		this.RespuestasAlmacenadas = RespuestasAlmacenadas;
	}

	public String getIdConsultas() {
		return IdConsultas;
	}

	public void setIdConsultas(String idConsultas) {
		IdConsultas = idConsultas;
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

	public String getRutaImagenUNO() {
		return RutaImagenUNO;
	}

	public void setRutaImagenUNO(String rutaImagenUNO) {
		RutaImagenUNO = rutaImagenUNO;
	}

	public String getRutaImagenDOS() {
		return RutaImagenDOS;
	}

	public void setRutaImagenDOS(String rutaImagenDOS) {
		RutaImagenDOS = rutaImagenDOS;
	}

	public String getFecha() {
		return Fecha;
	}

	public void setFecha(String fecha) {
		Fecha = fecha;
	}

	/**
	 * Returns null when no list was set.
	 */
	public ArrayList<Respuestas> getRespuestas() {
		return RespuestasAlmacenadas;
	}

	public void setRespuestas(ArrayList<Respuestas> respuestasAlmacenadas) {
		RespuestasAlmacenadas = respuestasAlmacenadas;
	}	
}
