/*
 * Callback contract that reports a chosen RequestItem together with an integer action code.
 */
package app.com.distributor_sml_etopup;

import app.com.distributor_sml_etopup.model.RequestItem;

public interface ItemSelectListener {
    void onItemSelected(RequestItem requestItem, int actionCode);
}
