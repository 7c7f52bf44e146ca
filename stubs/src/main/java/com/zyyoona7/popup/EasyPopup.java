// Stand-in for EasyPopup (com.zyyoona7:easypopup): EasyPopup, the ready-to-use BasePopup.
package com.zyyoona7.popup;

public class EasyPopup extends BasePopup<EasyPopup> {

    public static EasyPopup create() {
        return new EasyPopup();
    }
}
