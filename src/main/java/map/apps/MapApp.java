/*
 * Holds one map app's package identifier, display name and url, and toMap flattens them into a
 * string-keyed map that NaviHandler sends back over its channel.
 */
package map.apps;

import java.util.HashMap;
import java.util.Map;

public class MapApp {
  public String identifier;
  public String name;

  public String url;

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Map<String, Object> toMap() {
    Map<String, Object> map = new HashMap<>();
    map.put("identifier", identifier);
    map.put("name", name);
    map.put("url", url);
    return map;
  }
}
