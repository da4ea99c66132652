package com.alririx.wms.odo.tab3;

public class ClaseAvisos {
	
	String id_avisos=null;
	String colegio=null;
	String titulo=null;
	String fecha=null;
	String descripcion=null;
	String leido=null;
	
	public ClaseAvisos(){
		id_avisos="";
		colegio="";
		titulo="";
		fecha="";
		descripcion="";
		leido="";
	}
	
	public ClaseAvisos(String id_av,String col,String tit,String fec,String desc,String leid){
		id_avisos=id_av;
		colegio=col;
		titulo=tit;
		fecha=fec;
		descripcion=desc;
		leido=leid;
	}
    
    public String getId_Avisos() {
        return id_avisos;
    }
    public void setId_Avisos(String id_av) {
    	id_avisos = id_av;
    }
	
	public String getColegio() {
		return colegio;
	}
	public void setColegio(String col) {
		colegio = col;
	}
	
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String tit) {
		titulo = tit;
	}
	
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fec) {
		fecha = fec;
	}
	
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String desc) {
		descripcion = desc;
	}
	
	public String getLeido() {
		return leido;
	}
	public void setLeido(String leid) {
		leido = leid;
	}
	
}
