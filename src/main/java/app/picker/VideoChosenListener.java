/*
 * Picker callback that gets the chosen videos, and errors through onError.
 */
package app.picker;

import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.util.List;

public interface VideoChosenListener extends ErrorListener {

    void onVideosChosen(List<ChosenVideo> chosenVideos);

}
