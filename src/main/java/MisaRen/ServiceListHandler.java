/*
 * Fetches the account's resource instances with one GET to the resource-instances endpoint and
 * turns each entry of the response's "resources" array into a Row of ten fixed fields, each held
 * as text.
 */
package MisaRen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the resource instances of the account: one row a resource, with its plain values.
 */
class ServiceListHandler extends ResponseHandler {
  @Override
  Row[] fetch(HttpConnection http, FetchRequest request) throws DriverException {
    http.setUrl(Endpoints.RESOURCE_INSTANCES_URL);
    // getJSONArray throws a JSONException when the response body has no "resources" array.
    JSONArray resources = new JSONObject(http.send("GET").getText()).getJSONArray("resources");
    List<Row> rows = new ArrayList<Row>();
    for (int i = 0; i < resources.length(); i++) {
      JSONObject resource = resources.getJSONObject(i);
      Row row = new Row();
      for (String name : new String[] {"id", "guid", "crn", "name", "region_id", "resource_group_id", "resource_id", "state", "type", "created_at"}) {
        // A missing key and a JSON null both become null; any other value, a number or boolean
        // included, is stored as its String.valueOf text.
        row.set(name, resource.has(name) && !resource.isNull(name) ? String.valueOf(resource.get(name)) : null);
      }
      rows.add(row);
    }
    return rows.toArray(new Row[0]);
  }
}
