/*
 * Shows two kinds of dialog through static helpers: a text alert whose buttons depend on a type
 * code, and a title-less dialog that shows a bitmap scaled to fit the screen, with a close icon in
 * its corner. Each helper builds its dialog on the given context and shows it at once. The image
 * helper reads the screen size from static fields of AlmacenDatos, so those must be set before it
 * is called.
 */
package com.alririx.wms.alertas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alririx.wms.odo.R;
import com.alririx.wms.odo.almacen.AlmacenDatos;

public class AlertasAndroid {


    /**
     * Tipo 1 adds one button that only closes the dialog. Tipo 2 adds a positive button that
     * finishes the context as an Activity and a negative button that only closes the dialog. Any
     * other value shows the alert with no buttons, and Opcion2 is read only for Tipo 2.
     */
    public static void MostrarAlerta(Context contexto, String Mensaje, String Titulo, String Opcion1, String Opcion2, int Tipo) {

        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(contexto);

        dlgAlert.setMessage(Mensaje);
        dlgAlert.setTitle(Titulo);

        switch(Tipo){

            case 1:

                dlgAlert.setPositiveButton(Opcion1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //dismiss the dialog
                            }
                        });

                break;

            case 2:

                dlgAlert.setPositiveButton(Opcion1,
                        new DialogInterface.OnClickListener() {
                            // For Tipo 2 the context must be an Activity, because the click casts
                            // it to Activity before calling finish.
                            public void onClick(DialogInterface dialog, int which) {
                                // close the calling activity
                                ((Activity) contexto).finish();
                            }
                        });

                dlgAlert.setNegativeButton(Opcion2,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //dismiss the dialog
                            }
                        });

                break;

        }

        // The back key and a touch outside the dialog also close it, with no callback.
        dlgAlert.setCancelable(true);

        dlgAlert.create().show();


    }



    /*
    * Poner imagen dentro vista.
    * */

    public static void MostrarAlertaImagen(Context contexto, String Mensaje, Bitmap imagen) {

        final Dialog dialog = new Dialog(contexto);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.imagen_dialogo);


        // The transparent window background leaves only the layout's own views visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView Imagen = (ImageView) dialog.findViewById(R.id.Imagen);
        ImageView ImagenCerrarUNO = (ImageView) dialog.findViewById(R.id.ImagenCerrarUNO);


        // The close icon's side is one eleventh of the screen width, halved on screens wider than
        // 640 px; for example, 720 gives 65.45, then 32.7, and so 32 px, while 540 gives 49 px.
        double tamanioImagenCerrar = AlmacenDatos.AnchoPantalla / 11.0;
        if (AlmacenDatos.AnchoPantalla > 640) {
            tamanioImagenCerrar = tamanioImagenCerrar / 2;
        }

        RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams((int) tamanioImagenCerrar, (int) tamanioImagenCerrar);
        // Pins the close icon to the right edge of its parent layout.
        lp10.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ImagenCerrarUNO.setLayoutParams(lp10);


        ImagenCerrarUNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.cancel();
            }
        });


        // Try to keep the original Aspect Ratio
        float imageOriginalWidthHeightRatio = (float) imagen.getWidth() / imagen.getHeight();

        // Try to fit the height of the the layout
        int imageToShowHeight = AlmacenDatos.metrics.heightPixels;
        // Fits the full screen height first; for example, a 1000x500 bitmap (ratio 2.0) on a
        // 720x1280 screen gives 1280 high and 2560 wide, which the check below cuts to 720 wide
        // and 360 high.
        int imageToShowWidth = (int) (imageToShowHeight * imageOriginalWidthHeightRatio);

        // In case the width is too big (> screen width)
        // set the width to fit the screen
        // and calculate the height accordingly (with Aspect Ratio) before resize
        // to avoid resizing again
        if (imageToShowWidth > AlmacenDatos.metrics.widthPixels) {
            imageToShowWidth = AlmacenDatos.metrics.widthPixels;
            imageToShowHeight = (int) (imageToShowWidth / imageOriginalWidthHeightRatio);
        }

        // Filtering smooths the scaled pixels; the bitmap passed in is left as it is.
        Bitmap imageToShow = Bitmap.createScaledBitmap(imagen, imageToShowWidth, imageToShowHeight, true);
        Imagen.setImageBitmap(imageToShow);
        dialog.show();

    }
}
