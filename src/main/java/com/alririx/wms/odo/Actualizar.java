/*
 * Refreshes the stored consultations in the background and then returns control to whichever
 * consultation screen is open. ActualizarConsultas sends a GET request with no parameters through
 * DescargaActivity. The result arrives in DescargaCompleta on a new instance, which parses the
 * JSON into Consultas objects and their Respuestas. It then replaces
 * AlmacenDatos.ConsultasAlmacendas in a single assignment and calls the static ActualizarContenido
 * of the screen chosen by AlmacenDatos.Pantalla4. All shared state lives in AlmacenDatos static
 * fields.
 */
package com.alririx.wms.odo;

import android.util.Log;

import com.alririx.wms.obtenerDatosPhp.DescargaActivity;
import com.alririx.wms.odo.almacen.AlmacenDatos;
import com.alririx.wms.odo.tab4.Consultas;
import com.alririx.wms.odo.tab4.Respuestas;
import com.alririx.wms.odo.tab4.Tab4_DetalleConsulta;
import com.alririx.wms.odo.tab4.Tab4_Interconsulta;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refresco de las consultas en segundo plano, sin dialogo de carga. DescargaActivity entrega el
 * resultado a una instancia nueva de esta clase.
 */
public class Actualizar {

	/**
	 * Descarga de nuevo las consultas. Las peticiones usan AlmacenDatos.contextGeneral, que debe
	 * estar puesto antes.
	 */
	public static void ActualizarConsultas(){
		String urlConsultas = AlmacenDatos.contextGeneral.getString(R.string.Url_Consultas);
		String parametros[][]=null;
		
		// 30000 is the same timeout the other downloads pass. With "get", the null parameter array
		// means only the URL is requested.
		DescargaActivity descargaConsultas = new DescargaActivity(30000,"get",urlConsultas);
		descargaConsultas.execute(parametros);
	}
	
	/**
	 * result[0] con los mismos codigos que Tab4_Interconsulta: 0 trae el JSON en result[1]. Una
	 * descarga fallida o un JSON incompleto dejan AlmacenDatos.ConsultasAlmacendas como estaba. En
	 * todos los casos se llama a ActualizarContenido de la pantalla abierta, que sigue con su
	 * refresco.
	 */
	public void DescargaCompleta(String[] result){
		
		// result[0] must be a numeric string. Otherwise parseInt throws before any screen is
		// refreshed.
		int tipo=Integer.parseInt(result[0]);
		
		if(tipo==0){
			try {
				// The list is filled locally and published only at the end, so a JSONException
				// partway through leaves the previous list in place instead of a half-filled one.
				ArrayList<Consultas> ConsultasAlmacenadas=new ArrayList<Consultas>();
				
				JSONObject object = new JSONObject(result[1]);
				// getJSONArray and getString throw JSONException on a missing key, so every field
				// read below is required in every consultation.
				JSONArray consultasJSONARRAY=object.getJSONArray("Consultas");
				
				int longitudconsultasJSONARRAY=consultasJSONARRAY.length();
				for (int i = 0; i < longitudconsultasJSONARRAY; i++) {
					JSONObject datosParcialesConsultas = consultasJSONARRAY.getJSONObject(i);
					
					Consultas consultas=new Consultas();
					consultas.setIdConsultas(datosParcialesConsultas.getString("id_consulta"));
					consultas.setNumColegiado(datosParcialesConsultas.getString("num_colegiado"));
					consultas.setTitulo(datosParcialesConsultas.getString("titulo"));
					consultas.setAutor(datosParcialesConsultas.getString("autor"));
					consultas.setDescripcion(datosParcialesConsultas.getString("descripcion"));
					consultas.setRutaImagenUNO(datosParcialesConsultas.getString("img1"));
					consultas.setRutaImagenDOS(datosParcialesConsultas.getString("img2"));
					consultas.setFecha(datosParcialesConsultas.getString("fechaCreacion"));
					
					// "respuesta" must be present as an array even when it has no answers, or the
					// whole refresh is abandoned.
					JSONArray respuestasJSONARRAY=datosParcialesConsultas.getJSONArray("respuesta");
					
					// Como en Tab4_Interconsulta: sin respuestas se guarda null, no una lista vacia
					ArrayList<Respuestas> RespuestasAlmacenadas=null;
					int longitudrespuestasJSONARRAY=respuestasJSONARRAY.length();
					if(longitudrespuestasJSONARRAY>0){
						RespuestasAlmacenadas=new ArrayList<Respuestas>();
						for (int j = 0; j < longitudrespuestasJSONARRAY; j++) {
							JSONObject datosParcialesRespuestas = respuestasJSONARRAY.getJSONObject(j);
							Respuestas respuestas=new Respuestas();
							respuestas.setIdConsultas(datosParcialesRespuestas.getString("id_consulta"));
							respuestas.setIdRespuesta(datosParcialesRespuestas.getString("id_respuesta"));
							respuestas.setNumColegiado(datosParcialesRespuestas.getString("num_colegiado"));
							respuestas.setTitulo(datosParcialesRespuestas.getString("titulo"));
							respuestas.setAutor(datosParcialesRespuestas.getString("autor"));
							respuestas.setDescripcion(datosParcialesRespuestas.getString("descripcion"));
							respuestas.setFecha(datosParcialesRespuestas.getString("fechaCreacion"));
							RespuestasAlmacenadas.add(respuestas);
						}
					}
					consultas.setRespuestas(RespuestasAlmacenadas);
					ConsultasAlmacenadas.add(consultas);
				}
				
				// The single assignment means the screens see either the old complete list or the
				// new one, never a partial list.
				AlmacenDatos.ConsultasAlmacendas=ConsultasAlmacenadas;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// Failure codes are only logged, not shown, because this refresh runs without a
			// dialog. Execution still falls through to the screen refresh below.
			Log.d("ODO", "ACTUALIZAR CONSULTAS, ERROR: "+tipo);
		}
		
		// 0 Interconsulta, 2 Detalle; en la pantalla de nueva consulta no hay nada que refrescar
		if(AlmacenDatos.Pantalla4==0){
			Tab4_Interconsulta.ActualizarContenido();
		}else if(AlmacenDatos.Pantalla4==2){
			Tab4_DetalleConsulta.ActualizarContenido();
		}
	}
}
