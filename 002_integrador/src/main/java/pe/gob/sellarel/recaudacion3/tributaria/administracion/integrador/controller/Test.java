/*
 * Converts a delimited data file into pipe-separated records. main reads c:\data\data.txt and
 * keeps each line's third '@' field keyed by its first. It then cuts fixed positions out of that
 * content and writes one key@record line per entry to c:\data\data-procesar-ddd.unl. When the
 * middle part of a content is not in the fixed layout, main uses evalCadena to find the document
 * type code inside it and split the text around it.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class Test {

    /**
     * Splits a number+type+amount string at the single occurrence of a type code. Each code in
     * tipos (only "01" here) is counted at positions that leave at least one character before and
     * after the pair. Only when it occurs exactly once is the prefix checked to be a positive
     * integer of at most 8 characters. Example: "123450178.80" has one "01" at index 5, giving nro
     * "12345", tipo "01" and monto "78.80".
     */
    public static Cadena evalCadena(String nroOrden, String cadena){
        Cadena  resultado = new Cadena();
        try {
            String tipos = "01";


            resultado.setNroOrden(nroOrden);

            for(int h = 0; h<tipos.split("\\|").length; h++){

                String tipo = tipos.split("\\|")[h];
                int i = 0;
                char[] ch  = cadena.toCharArray();
                for(int j = 1; j < ch.length -1; j++){

                    if( j+1 < ch.length-1 && String.valueOf(ch[j]).concat(String.valueOf(ch[j+1])).equals(tipo)){
                        i++;
                    }
                }

                if(i==1){
                    i = 0;
                    for(int j = 1; j < ch.length -1; j++){
                        if( j+1 < ch.length-1 && String.valueOf(ch[j]).concat(String.valueOf(ch[j+1])).equals(tipo)){

                            // A non-numeric prefix makes parseInt throw; the catch below prints
                            // it, and the result is returned without nro, tipo or monto set by
                            // this call.
                            if(Integer.parseInt(cadena.substring(0,j)) > 0 && cadena.substring(0,j).length()<=8 ){

                                resultado.setEsCompro(true);
                                resultado.setNro(cadena.substring(0,j));
                                resultado.setTipo(tipo);
                                resultado.setMonto(cadena.substring(j+2,cadena.length()));
                                break;
                            }
                        }
                    }
                }
                // Stops at the first code that produced a split, so earlier codes in tipos take
                // precedence.
                if(resultado.isEsCompro()){
                    return resultado;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultado;
    }

    public static void main(String[] argv){

        List<Map> mapList = new ArrayList<>();
        Map map = new HashMap<>();
        Map mapComproTipoEconomica = new HashMap<>();

        map.put("ruc","20166717389");
        map.put("tipoComprobantePago","01");
        map.put("serieComprobantePago","F019");
        map.put("numeroComprobantePago","198");
        map.put("fechEmiComprobantePago","02/01/2019");
        map.put("montoComprobantePago","78.80");

        Map<String,String> map1 = new HashMap();

        map1.put("01","Factura");
        map1.put("07","Nota de Credito");
        map1.put("08","Nota de Debito");
        map1.put("12","ticket de maquina");
        map1.put("55","dua");
        map1.put("99","otros");

        Map<String,String> mpOrdenes = new HashMap<>();

        StringBuilder strb = new StringBuilder();


        try(BufferedReader buffReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("c:\\data\\data.txt")))){

            String line = buffReader.readLine();

            while(line != null){
                // A line with fewer than three '@' fields throws here; the catch ends the reading,
                // but orders already stored are still processed below.
                String orden = line.split("@")[0]; //NUMERO DE ORDEN DE LA LINEA
                String nomArchivo = line.split("@")[1]; //NOMBRE DE ARCHIVO
                String contend = line.split("@")[2]; //OBTENER EL CONTENIDO DE LINEA

                // A repeated order number replaces the content stored for it earlier.
                mpOrdenes.put(orden, contend);
                line = buffReader.readLine();
            }
            buffReader.close();


        }
        catch (Exception ed){
            ed.printStackTrace();
        }

        // This is HashMap iteration, so the output order does not follow the order of the input
        // lines.
        for(String key: mpOrdenes.keySet() ){
            String datos =   mpOrdenes.get(key);

            // Fixed layout: the first 11 characters are the ruc, the last 4 the serie, the 10
            // before them the fecha, and the rest in between. A content shorter than 25 characters
            // makes substring throw; nothing in main catches it, so the output file is not
            // written.
            String ruc = datos.substring(0, 11);//ASIGNA RUC PRESTADOR
            String serie =  datos.substring(datos.length()-4, datos.length());
            String fecha = datos.substring(datos.length()-14, datos.length()-4);
            String nroTipoMonto = datos.substring(11,datos.length()-14); //nro + tipo + monto


            String tipo ="";
            String nro ="";
            String monto = "";

            Cadena cadena = evalCadena(key,nroTipoMonto);

            // A middle part starting with "000" is read as an 8-digit number, a 2-character type
            // and the remaining amount. evalCadena's result is used only otherwise, and when it
            // found no split, the whole middle goes into both tipo and monto with an empty nro.
            if(nroTipoMonto.startsWith("000")){
                nro = nroTipoMonto.substring(0,8);
                tipo = nroTipoMonto.substring(8,10);
                monto = nroTipoMonto.substring(10,nroTipoMonto.length());
            }
            else
            if(cadena.isEsCompro()){
                nro =      cadena.getNro();
                tipo =     cadena.getTipo();
                monto =    cadena.getMonto();
            }
            else{
                nro =       "";
                tipo =      nroTipoMonto;
                monto =     nroTipoMonto;
            }


            // Record layout is ruc|tipo|serie|nro|fecha|monto| with a trailing pipe.
            String trama = ruc.concat("|")
                    .concat(tipo).concat("|")
                    .concat(serie).concat("|")
                    .concat(nro).concat("|")
                    .concat(fecha).concat("|")
                    .concat(monto).concat("|");

            System.out.println(trama);


            strb.append(key).append("@").append(trama).append("\n");
        }

        FileOutputStream fop = null;
        try {
            File file = new File("c:\\data\\data-procesar-ddd.unl");
            fop = new FileOutputStream(file);

            // if file doesn't exists, then create it
            if (!file.exists()) {
                file.createNewFile();
            }

            // get the content in bytes
            byte[] contentInBytes = strb.toString().getBytes();

            fop.write(contentInBytes);
            fop.flush();
            fop.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream when writing or flushing threw before the close inside the try.
            if (fop != null) {
                try {
                    fop.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @SuppressWarnings("unchecked")
    private static String getcontenidoArchivoTexto(List<Map> mapList) {
        // AtomicReference lets the lambdas replace the accumulated string. Values of every map are
        // appended in each map's iteration order with no separator, and an exception stops the
        // loop but still returns what was built.
        AtomicReference<String> contenido = new AtomicReference("");
        try {
            mapList.forEach( e -> {
                e.forEach( (k,v) -> {
                    contenido.set( contenido.get().concat(v.toString()));
                });
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return contenido.get();
    }
}
