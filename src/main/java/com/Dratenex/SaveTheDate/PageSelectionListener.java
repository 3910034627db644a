/*
 * Callback invoked with the position of the page a pager has settled on.
 */
package com.Dratenex.SaveTheDate;

public interface PageSelectionListener {
    /**
     * If applicable, trigger this when a pager is settled on a page.
     *
     * @param page The page position
     */
    void onPageSelected(int page);
}
