// Stand-in for LitePal (not served): base class of saved entities; save, save-or-update and delete of one row.
package org.litepal.crud;

import java.util.List;

public class LitePalSupport {
    /** Row id this object was loaded from or saved to; 0 = not saved. Not serialized or sent as JSON. */
    transient long baseObjId;

    /** Inserts the object, or updates its row when it was loaded or saved before; sets its id. */
    public boolean save() {
        try {
            if (baseObjId > 0 && Mapper.update(this, baseObjId) > 0) {
                return true;
            }
            Mapper.insert(this);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Updates the rows matching the conditions with this object's values, or saves it when none match. */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        try {
            List<Long> ids = Mapper.findIds(getClass(), conditions);
            if (ids.isEmpty()) {
                return save();
            }
            for (long id : ids) {
                Mapper.update(this, id);
            }
            Mapper.assignId(this, ids.get(ids.size() - 1));
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int count = Mapper.delete(getClass(), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return count;
    }
}
