/*
 * Receives the settings adapter's switch toggles and drops, each with the affected item and the
 * already-reordered list.
 */
package com.bravimex.folio.view.UIMainSettings;

import com.telmera.foliolibrary.model.FolioItem;

import java.util.ArrayList;

public interface IFolioSettingAdapter {

    void onCheckedChanged(FolioItem folioItem, ArrayList<Object> data, boolean isChecked);

    void onDragAndDrop(FolioItem folioItem,ArrayList<Object> data,int from,int to);

}
