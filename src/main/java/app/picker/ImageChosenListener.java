/*
 * Picker callback that gets the chosen images, and errors through onError.
 */
package app.picker;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

public interface ImageChosenListener extends ErrorListener {

    void onImagesChosen(List<ChosenImage> chosenImages);

}
