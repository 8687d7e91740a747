/*
 * Base for serializable content objects that hold a lazily created map of named attributes whose
 * values are strings, Booleans or Integers.
 */
package org.fenneto.movement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

// Base class of fenneto oblects
public class FinalBase implements Serializable{
    private        static final long   serialVersionUID = 6872199834711730567L;

    /**
     * Created by the first setAttr call. A repeated key replaces the earlier value, whatever its
     * type.
     */
    protected Map<String, Object>       mAttr;

    public void setAttr(String key, String value){
        if(mAttr == null) {
            mAttr = new HashMap<String, Object>();
        }
        mAttr.put(key, value);
    }

    public void setAttr(String key, Boolean value){
        if(mAttr == null) {
            mAttr = new HashMap<String, Object>();
        }
        mAttr.put(key, value);
    }

    public void setAttr(String key, Integer value){
        if(mAttr == null) {
            mAttr = new HashMap<String, Object>();
        }
        mAttr.put(key, value);
    }

    /**
     * Returns null both for a missing key and when no attribute was ever set. Callers cast the
     * result to the type they stored.
     */
    public Object getAttrValue(String key){
        if(mAttr != null) {
            return mAttr.get(key);
        }
        return null;
    }
}
