/*
 * Keeps a process-wide registry that maps generated string ids to Java objects, so Unity can refer
 * to native objects by id. A second map keeps callback lists keyed by group id and holds strong
 * references to them. Both maps are concurrent, null ids are ignored, and entries stay until they
 * are released explicitly.
 */
package galnofen.unity.androidbridge.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import galnofen.android.core.callback.GalnofenCallback;

public class ObjectManager {

    private static ObjectManager INSTANCE = new ObjectManager();
    public static ObjectManager getInstance() {
        return INSTANCE;
    }

    //hold strong references to callback proxies, grouped by object group id
    private ConcurrentMap<String,List<GalnofenCallback>> callbackProxies = new ConcurrentHashMap<String, List<GalnofenCallback>>();
    private ConcurrentMap<String,Object> objects = new ConcurrentHashMap<String, Object>();

    /**
     * Replaces any list already stored under the same group id.
     */
    public void retainCallbackProxies(String objectGroupId, List<GalnofenCallback> proxies) {
        if (objectGroupId != null) {
            callbackProxies.put(objectGroupId, proxies);
        }
    }
    public void releaseCallbackProxies(String objectGroupId) {
        if (objectGroupId != null) {
            callbackProxies.remove(objectGroupId);
        }
    }

    /**
     * @return objectId bound to object param, newly generated if the object is not retained yet
     */
    public String retainObject(Object o) {
        if (o == null) {
            throw new IllegalArgumentException("object can not be null");
        }
        // The lookup matches by identity, so passing the same instance again returns its existing
        // id, while an equal but distinct object gets a new random UUID.
        String objectId = getKeyByValue(o);
        if (objectId == null) {
            objectId = UUID.randomUUID().toString();
            retainObject(objectId, o);
        }
        return objectId;
    }

    /**
     * containsValue compares with equals, unlike the identity match used by retainObject.
     */
    public boolean containsObject(Object o) {
        return o != null ? objects.containsValue(o) : false;
    }

    /**
     * A null group id gives a new empty list, while an unknown non-null id gives null from the
     * map.
     */
    public List<GalnofenCallback> getCallbackProxies(String objectGroupId) {
        return objectGroupId != null ? callbackProxies.get(objectGroupId) : new ArrayList<GalnofenCallback>();
    }

    private void retainObject(String objectId, Object o) {
        if(objectId != null) {
            objects.put(objectId, o);
        }
    }
    public void releaseObject(String objectId) {
        if(objectId != null) {
            objects.remove(objectId);
        }
        // Logs even when the id is null or was never registered.
        Log.d("GalnofenUnityAndroidBridge", "Object released, objectId = " + objectId);
    }

    public Object getObject(String objectId) {
        return objectId != null ? objects.get(objectId) : null;
    }

    /**
     * Scans every entry linearly. If a key is removed between next and get, cmp_value is null, and
     * null never matches the non-null value that retainObject passes in.
     */
    private String getKeyByValue(Object value) {
        Set<String> keys = objects.keySet();
        Iterator<String> itr = keys.iterator();
        String key;
        Object cmp_value;
        while(itr.hasNext()) {
            key = itr.next();
            cmp_value = objects.get(key);
            if(cmp_value == value)
                return key;
        }
        return null;
    }
}
