// Stand-in backend: the in-memory data, collections of JSON records loaded from stubs/seed/*.json.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    public final ObjectMapper json = new ObjectMapper();
    private final File seedDir;
    private final Map<String, ArrayNode> data = new LinkedHashMap<>();

    public Store(File seedDir) {
        this.seedDir = seedDir;
        reset();
    }

    public synchronized void reset() {
        data.clear();
        File[] files = seedDir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            try {
                Iterator<Map.Entry<String, JsonNode>> it = json.readTree(f).fields();
                while (it.hasNext()) {
                    Map.Entry<String, JsonNode> e = it.next();
                    list(e.getKey()).addAll((ArrayNode) e.getValue());
                }
            } catch (Exception e) {
                throw new IllegalStateException("bad seed file " + f, e);
            }
        }
    }

    public synchronized ArrayNode list(String coll) {
        return data.computeIfAbsent(coll, k -> json.createArrayNode());
    }

    public synchronized ObjectNode find(String coll, String idField, long id) {
        for (JsonNode n : list(coll)) {
            if (n.path(idField).asLong() == id) return (ObjectNode) n;
        }
        return null;
    }

    public synchronized List<ObjectNode> where(String coll, String field, Object value) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode n : list(coll)) {
            if (n.path(field).asText().equals(String.valueOf(value))) out.add((ObjectNode) n);
        }
        return out;
    }

    public synchronized ObjectNode insert(String coll, String idField, ObjectNode o) {
        if (!o.hasNonNull(idField)) {
            long max = 0;
            for (JsonNode n : list(coll)) max = Math.max(max, n.path(idField).asLong());
            o.put(idField, max + 1);
        }
        list(coll).add(o);
        return o;
    }

    public synchronized boolean remove(String coll, String idField, long id) {
        ArrayNode a = list(coll);
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).path(idField).asLong() == id) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }
}
