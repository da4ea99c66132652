package com.alririx.wms.odo.tab3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alririx.wms.odo.almacen.AlmacenDatos;

public class BaseDatos {
	
	
	private static final String nombreBD = "BD_CGC0E";
	private static final String TablaAvisos = "TablaAvisos";
	
	String crearTablaAvisos = "create table if not exists " + " " +  
	                           TablaAvisos + " (codigo integer primary key autoincrement, " + " " + 
	                                            "id text not null, " + " " + 
	                                            "usuario text not null, " + " " + 
	                                            "visto text not null" +
	                                            ");";
	
    private static SQLiteDatabase BD; 
    
    public void abrirBD() {
        try {
        	//Abro la base de datos y creo las tablas con los campos 
        	//indicados
        	BD = AlmacenDatos.contextGeneral.openOrCreateDatabase(nombreBD, Context.MODE_PRIVATE, null);	
        	BD.execSQL(crearTablaAvisos);
        	}
        catch(Exception e) { }
    }
    
    
    public void InsertarBD(){
   	 if (AlmacenDatos.ArrayIDsAvisos!=null)
   	 {
    
    //Llamo al método ABrirBD para abrir la base de datos.
	ContentValues cValues;
	abrirBD();
	for (int a=0;a<AlmacenDatos.ArrayIDsAvisos.size();a++)
	  {   
	     cValues = new ContentValues();
	     cValues.put("id", AlmacenDatos.ArrayIDsAvisos.get(a));
	     cValues.put("usuario", AlmacenDatos.NumeroColegiado);
	     cValues.put("visto","0");
      	 Cursor c = BD.rawQuery("Select id,usuario,visto " + "from " + TablaAvisos + " where id=? and usuario=?",
      			 new String[]{String.valueOf(AlmacenDatos.ArrayIDsAvisos.get(a)), String.valueOf(AlmacenDatos.NumeroColegiado)});
      	 if ( c.getCount()==0 )
        	 {
       	   BD.insert(TablaAvisos,null,cValues);
      	   }
      	 c.close();
	     }	
	 
	   //Cierro la base de datos
	 CerrarBD();
   	 }
    }
    
    public boolean HaySinLeer(){
    	boolean sinleer=false;
    	for (int a=0;a<AlmacenDatos.ArrayIDsAvisos.size();a++)
    	{
    		Cursor c = BD.rawQuery("Select visto,usuario,id " + "from " + TablaAvisos + " where id=? and visto=0 and usuario=?",
    				new String[]{String.valueOf(AlmacenDatos.ArrayIDsAvisos.get(a)), String.valueOf(AlmacenDatos.NumeroColegiado)});
    		if ( c.getCount()!=0 ){
    			sinleer=true;
    		}
    		c.close();
    	}
    	return sinleer;
    }

    public String leerBD(String ID){
        String Consulta="Select visto,usuario,id from " + TablaAvisos + " where id=? and usuario=?";
        Cursor c = BD.rawQuery(Consulta, new String[]{String.valueOf(ID), String.valueOf(AlmacenDatos.NumeroColegiado)});
        String cValues = "0";
        int campovisto = 0,campousuario = 0,campoid = 0;  
        if ( c.getCount() != 0 ) {
          try {
            campovisto = c.getColumnIndexOrThrow("visto");
            campousuario = c.getColumnIndexOrThrow("usuario");
            campoid = c.getColumnIndexOrThrow("id");
            
            boolean hayDatos = c.moveToFirst();
            while(hayDatos)
              {
        		  String vistoaux = c.getString(campovisto);
                  cValues=vistoaux;
                  hayDatos=c.moveToNext();
              }  
            }
            catch(Exception e) { }
           }
        c.close();
              return cValues;
    }
    
    
    
    public void ActualizarBD(String ID){
      Cursor c = BD.rawQuery("Select id,usuario,visto " + "from " + TablaAvisos + " where id=? and usuario=?",
    		  new String[]{String.valueOf(ID), String.valueOf(AlmacenDatos.NumeroColegiado)});
      if ( c.getCount() != 0 ){
        BD.execSQL("UPDATE " + TablaAvisos + " set visto=1" + " where id=? and usuario=?",
        		new Object[]{ID, AlmacenDatos.NumeroColegiado});
      }
      c.close();
    }
    
    public void CerrarBD(){
    	if (BD!=null){
    		BD.close();
    	}
    }
}
