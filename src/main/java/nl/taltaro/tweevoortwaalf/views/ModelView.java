/*
 * Contract for views that redraw themselves from one model object.
 */
package nl.taltaro.tweevoortwaalf.views;

public interface ModelView<ModelType> {
    void update(ModelType modelUpdate);
}
