/*
 * Callback the theme adapter uses to report a newly chosen theme.
 */
package com.bravimex.folio.view.UIThemes;

import com.telmera.foliolibrary.model.FolioTheme;

public interface IFolioThemeAdapter {
    void onThemeChanged(FolioTheme folioTheme);
}
