// Stand-in for the xtools library's IBind (not served by any registry): an owner of @Bind fields and a view lookup by id.
package com.stkj.xtools;

import android.view.View;

public interface IBind<T> {
    T getClassOwner();

    View id(int id);
}
