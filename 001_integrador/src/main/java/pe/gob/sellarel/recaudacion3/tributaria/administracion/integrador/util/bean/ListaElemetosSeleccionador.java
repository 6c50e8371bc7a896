/*
 * Controls the look of one entry in a selector built from three image pieces (cola, cuerpo, punta)
 * and a text label. seleccionar and deseleccionar swap all three images between the select and
 * unselect sets from ConstantesImagenes, recolour the label and keep the seleccionado flag in
 * step. bordeSeleccionar and bordeDeseleccionar only add or remove a highlight around cuerpo and
 * shift punta; they leave the images and the flag alone.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ConstantesImagenes;

public class ListaElemetosSeleccionador {

    private ImageView cola;
    private ImageView cuerpo;
    private ImageView punta;
    private Label texto;
    private boolean seleccionado;

    /**
     * A new item is flagged as unselected, but its images are left as given. Call deseleccionar to
     * make the pieces match the flag.
     */
    public ListaElemetosSeleccionador(ImageView cola, ImageView cuerpo, ImageView punta, Label texto) {
        this.cola = cola;
        this.cuerpo = cuerpo;
        this.punta = punta;
        this.texto = texto;
        seleccionado = false;
    }

    public void deseleccionar() {
        cola.setImage(ConstantesImagenes.getImagenColaUnSelect());
        cuerpo.setImage(ConstantesImagenes.getImagenCuerpoUnSelect());
        punta.setImage(ConstantesImagenes.getImagenPuntaUnSelect());
        // Unselected text takes this fixed hex colour; selected text is white, as set in
        // seleccionar.
        texto.setTextFill(Color.web("#494444"));
        this.seleccionado = false;
    }

    public void bordeDeseleccionar() {
        // A fully transparent, zero-radius dropshadow, so no shadow shows.
        cuerpo.setStyle("-fx-effect:  dropshadow( three-pass-box, rgba(0, 0, 0,0), 0, 0, 0, 0);");
        // HBox.setMargin only takes effect while punta's parent is an HBox.
        HBox.setMargin(punta, new Insets(0));
    }

    public void bordeSeleccionar() {
        cuerpo.setStyle("-fx-effect:  dropshadow( three-pass-box, rgba(173, 12, 65,1), 3, 10, 0, 0);");
        // Insets takes top, right, bottom and left, so this gives punta a 3-pixel left margin,
        // which bordeDeseleccionar sets back to zero.
        HBox.setMargin(punta, new Insets(0, 0, 0, 3));
    }

    public void seleccionar() {
        cola.setImage(ConstantesImagenes.getImagenColaSelect());
        cuerpo.setImage(ConstantesImagenes.getImagenCuerpoSelect());
        punta.setImage(ConstantesImagenes.getImagenPuntaSelect());
        texto.setTextFill(Color.WHITE);
        seleccionado = true;
    }

    /**
     * @return the cola
     */
    public ImageView getCola() {
        return cola;
    }

    /**
     * @param cola the cola to set
     */
    public void setCola(ImageView cola) {
        this.cola = cola;
    }

    /**
     * @return the cuerpo
     */
    public ImageView getCuerpo() {
        return cuerpo;
    }

    /**
     * @param cuerpo the cuerpo to set
     */
    public void setCuerpo(ImageView cuerpo) {
        this.cuerpo = cuerpo;
    }

    /**
     * @return the punta
     */
    public ImageView getPunta() {
        return punta;
    }

    /**
     * @param punta the punta to set
     */
    public void setPunta(ImageView punta) {
        this.punta = punta;
    }

    /**
     * @return the texto
     */
    public Label getTexto() {
        return texto;
    }

    /**
     * @param texto the texto to set
     */
    public void setTexto(Label texto) {
        this.texto = texto;
    }

    /**
     * @return the seleccionado
     */
    public boolean isSeleccionado() {
        return seleccionado;
    }

    /**
     * @param seleccionar the seleccionado to set
     */
    public void setSeleccionado(boolean seleccionar) {
        // Changes only the flag; the images and the text colour stay as they are.
        this.seleccionado = seleccionar;
    }
}
