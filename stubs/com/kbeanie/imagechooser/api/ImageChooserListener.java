// Stand-in for the kbeanie image chooser: told about the taken picture or an error (not the real library).
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
