package com.u3c4u.b2bapp.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop backend's data and rules (NOT app code): records of each kind live in
 * dataDir/&lt;kind&gt;.json (a JSON array), and dataDir/routes.json says which kind and operation each
 * action (the request's xxxAction / ActionName value, else the SOAP method) means. An action not listed
 * there gets its operation from its prefix (add/insert = add; set/update/modify/change/cancel = update;
 * del/delete/remove = delete; anything else = get) and its kind from its name without that prefix and a
 * trailing _info/_list/_detail(s).
 * <p>Operations: get (the records whose fields equal the parameters of the same name, paged), one (the first
 * such record as Data, or with route.field that field of it), top (its fields at the envelope's top level), text (one field of it as plain text),
 * login (one, matched strictly on the "by" parameters), count ({name: how many of them match each of
 * route.counts' conditions}), add (answers the new id), update and delete (matched on the kind's keys; answer
 * how many changed). Writes are saved to the data folder at once. The other route and kind settings
 * (alias, keys, group, set, require, hide, any ...) are described in routes.json's "_doc".
 * Answers are {"Code":"0000","Message":"成功","Data":...}; failures carry another Code (0001 no data /
 * nothing changed, 0002 wrong sign-in, 0003 wrong check code).
 */
public class Store {
    private static final List<String> PAGE = Arrays.asList("offset", "CurPage", "dataFrom", "offset_id");
    private static final List<String> SIZE = Arrays.asList("rows", "PageSize", "dataLength");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Gson PLAIN = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final File dir;
    private final JsonObject kinds;
    private final JsonObject routes;
    private final Map<String, JsonArray> cache = new HashMap<>();

    public Store(File dir) throws IOException {
        this.dir = dir;
        JsonObject cfg = read(new File(dir, "routes.json")).getAsJsonObject();
        kinds = cfg.getAsJsonObject("kinds");
        routes = cfg.getAsJsonObject("routes");
    }

    /** The records of a kind (live list; callers that change it should {@link #save}). */
    public synchronized JsonArray records(String kind) {
        JsonArray a = cache.get(kind);
        if (a == null) {
            File f = new File(dir, kind + ".json");
            try {
                a = f.exists() ? read(f).getAsJsonArray() : new JsonArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            cache.put(kind, a);
        }
        return a;
    }

    /** Whether routes.json names this action (e.g. the last part of a GET's path). */
    public boolean routed(String action) {
        return routes.has(action);
    }

    public synchronized void save(String kind) {
        try (Writer w = new OutputStreamWriter(Files.newOutputStream(new File(dir, kind + ".json").toPath()), StandardCharsets.UTF_8)) {
            GSON.toJson(records(kind), w);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The answer text for a request: method is the SOAP method (or last path part), req its JSON parameters. */
    public synchronized String answer(String method, JsonObject req) {
        String action = method;
        String actionKey = null;
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            if ((e.getKey().equals("ActionName") || e.getKey().endsWith("Action")) && e.getValue().isJsonPrimitive()) {
                actionKey = e.getKey();
                action = e.getValue().getAsString();
                break;
            }
        }
        JsonObject route = routes.has(action) ? routes.getAsJsonObject(action) : new JsonObject();
        route = cased(route, req);
        String as = switched(route, req);
        if (as != null) {
            JsonObject next = req.deepCopy();
            next.remove(actionKey == null ? "" : actionKey);
            return answer(as, next);
        }
        String name = action.toLowerCase();
        String op = str(route, "op", name.matches("^(add|insert).*") ? "add"
                : name.matches("^(set|update|modify|change|cancel|cancle).*") ? "update"
                : name.matches("^(del|delete|remove).*") ? "delete" : "get");
        String kind = str(route, "kind", name.replaceFirst("^(get|search|add|insert|set|update|modify|change|cancel|cancle|del|delete|remove)_?", "")
                .replaceFirst("_?(info|list|details?)$", ""));
        JsonObject kcfg = kinds.has(kind) ? kinds.getAsJsonObject(kind) : new JsonObject();
        JsonObject alias = kcfg.has("alias") ? kcfg.getAsJsonObject("alias").deepCopy() : new JsonObject();
        for (Map.Entry<String, JsonElement> e : (route.has("alias") ? route.getAsJsonObject("alias") : new JsonObject()).entrySet()) {
            alias.add(e.getKey(), e.getValue());
        }
        JsonObject params = new JsonObject();
        flatten(req, actionKey, alias, params);
        lookup(route, params);
        files(route, params);

        // a read route's "where" (e.g. only paid tasks) is matched as if the request had sent it
        for (Map.Entry<String, JsonElement> e : (route.has("where") ? route.getAsJsonObject("where") : new JsonObject()).entrySet()) {
            params.add(e.getKey(), e.getValue());
        }
        JsonObject req2 = route.has("require") ? route.getAsJsonObject("require") : null;
        if (req2 != null && required(req2, params) == (req2.has("absent") && req2.get("absent").getAsBoolean())) {
            return fail("0003", str(req2, "message", "验证码错误"));
        }
        if (op.equals("rank")) {
            return rank(kind, route, params);
        }
        if (op.equals("deduct")) {
            return deduct(kind, route.getAsJsonObject("deduct"), params);
        }
        if (route.has("like") && op.equals("add")) {
            return like(kind, kcfg, route, alias, params);
        }
        if (op.equals("add") || op.equals("update") || op.equals("delete") || op.equals("save")) {
            String refused = cost(route, params, false);
            if (refused != null) {
                return refused;
            }
            String out = write(op, kind, kcfg, route, alias, params);
            if (route.has("else") && !out.contains("\"Code\":\"0000\"")) {
                // route.else: the same request under another action when nothing matched (e.g. a top-up order's number)
                JsonObject other = req.deepCopy();
                other.remove(actionKey == null ? "" : actionKey);
                return answer(route.get("else").getAsString(), other);
            }
            out = spent(out, route, params);
            if (route.has("message")) {
                // route.message: Data of a done write is this text (what the app shows), of a refused one its Message
                JsonObject env = JsonParser.parseString(out).getAsJsonObject();
                env.add("Data", env.get("Code").getAsString().equals("0000") ? route.get("message") : env.get("Message"));
                out = PLAIN.toJson(env);
            }
            if (route.has("then") && out.contains("\"Code\":\"0000\"")) {
                // a follow-up write of the same request under another action (e.g. sign-in marks the seller)
                JsonObject next = req.deepCopy();
                next.remove(actionKey == null ? "" : actionKey);
                passed(route, out, next);
                for (JsonElement t : route.get("then").isJsonArray() ? route.getAsJsonArray("then") : single(route.get("then").getAsString())) {
                    answer(t.getAsString(), next);
                }
            }
            return out;
        }
        // a value the kind lists under "any" (e.g. order state "0") means all records
        JsonObject any = kcfg.has("any") ? kcfg.getAsJsonObject("any") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : any.entrySet()) {
            if (params.has(e.getKey()) && same(params.get(e.getKey()), e.getValue())) {
                params.remove(e.getKey());
            }
        }
        // route.above: records whose field is greater than the parameter (e.g. a newer version_code)
        JsonObject above = new JsonObject();
        for (JsonElement a : route.has("above") ? route.getAsJsonArray("above") : new JsonArray()) {
            if (params.has(a.getAsString())) {
                above.add(a.getAsString(), params.remove(a.getAsString()));
            }
        }
        // route.range {field: [min param, max param]}: records whose field lies within the values sent (e.g. a price filter)
        JsonObject range = new JsonObject();
        for (Map.Entry<String, JsonElement> r : (route.has("range") ? route.getAsJsonObject("range") : new JsonObject()).entrySet()) {
            for (int i = 0; i < 2; i++) {
                JsonElement v = params.remove(r.getValue().getAsJsonArray().get(i).getAsString());
                if (v != null && v.isJsonPrimitive() && v.getAsString().matches("-?\\d+(\\.\\d+)?")) {
                    range.addProperty(r.getKey() + (i == 0 ? ">" : "<"), v.getAsDouble());
                }
            }
        }
        List<JsonObject> found = find(kind, params, route.has("by") ? route.getAsJsonArray("by") : null);
        // kind.either {param: other field}: nothing found by the param's own field, the other one is tried (e.g. an
        // order asked for by its pay order number P... in order_no)
        for (Map.Entry<String, JsonElement> e : (kcfg.has("either") ? kcfg.getAsJsonObject("either") : new JsonObject()).entrySet()) {
            if (found.isEmpty() && params.has(e.getKey())) {
                params.add(e.getValue().getAsString(), params.remove(e.getKey()));
                found = find(kind, params, route.has("by") ? route.getAsJsonArray("by") : null);
            }
        }
        for (Map.Entry<String, JsonElement> a : above.entrySet()) {
            found.removeIf(r -> !r.has(a.getKey()) || r.get(a.getKey()).getAsDouble() <= a.getValue().getAsDouble());
        }
        for (Map.Entry<String, JsonElement> a : range.entrySet()) {
            String f = a.getKey().substring(0, a.getKey().length() - 1);
            int sign = a.getKey().endsWith(">") ? 1 : -1;
            found.removeIf(r -> sign * Double.compare(number(r.get(f)), a.getValue().getAsDouble()) < 0);
        }
        found = ordered(found, kcfg, route, params);
        JsonObject first = found.isEmpty() ? null : joined(tally(tally(shown(found.get(0), kcfg), kcfg), route), route, params);
        first = withJoins(first == null && route.has("now") ? new JsonObject() : first, route, params);
        if (first == null && route.has("none")) {
            return ok(route.get("none"));
        }
        if (op.equals("text")) {
            return first == null || !first.has(str(route, "field", "value")) ? "" : first.get(str(route, "field", "value")).getAsString();
        }
        if (op.equals("one") || op.equals("login")) {
            // with route.field, Data is that one field of the record (e.g. a price)
            first = first != null && route.has("shape") ? filled(route.get("shape"), first, null).getAsJsonObject() : first;
            return first != null ? ok(route.has("field") ? first.get(str(route, "field", "")) : listed(first, route, params))
                    : op.equals("login") ? fail("0002", "用户名或密码错误") : fail("0001", "没有数据");
        }
        if (op.equals("count")) {
            JsonObject counts = new JsonObject();
            for (Map.Entry<String, JsonElement> c : route.getAsJsonObject("counts").entrySet()) {
                int n = 0;
                for (JsonObject r : found) {
                    n += matches(r, c.getValue().getAsJsonObject(), null) ? 1 : 0;
                }
                counts.addProperty(c.getKey(), n);
            }
            if (route.has("merge")) {
                // route.merge {kind, alias}: the fields of that kind's matching record join the counts (one answer object)
                JsonObject m = route.getAsJsonObject("merge"), q = new JsonObject();
                flatten(req, actionKey, m.has("alias") ? m.getAsJsonObject("alias") : new JsonObject(), q);
                List<JsonObject> extra = find(m.get("kind").getAsString(), q, null);
                for (Map.Entry<String, JsonElement> e : extra.isEmpty() ? new JsonObject().entrySet() : extra.get(0).entrySet()) {
                    counts.add(e.getKey(), e.getValue());
                }
            }
            return ok(counts);
        }
        JsonObject env = envelope(null);
        if (op.equals("top")) {
            env.remove("Data");
            if (first != null) {
                for (Map.Entry<String, JsonElement> e : first.entrySet()) {
                    env.add(e.getKey(), e.getValue());
                }
            }
            return PLAIN.toJson(env);
        }
        int page = Math.max(1, num(params, PAGE)), size = num(params, SIZE);
        JsonArray out = new JsonArray();
        for (int i = size > 0 ? (page - 1) * size : 0; i < found.size() && (size <= 0 || out.size() < size); i++) {
            out.add(tally(tally(shown(found.get(i), kcfg), kcfg), route));
        }
        if (route.has("group")) {
            out = group(out, route);
        }
        env.remove("Data");
        env.add(str(route, "key", "Data"), out);
        return PLAIN.toJson(env);
    }

    private String write(String op, String kind, JsonObject kcfg, JsonObject route, JsonObject alias, JsonObject params) {
        List<JsonObject> values = new ArrayList<>();
        if (op.equals("save") && each(route, params, values) && values.size() != 1) {
            // route.each: one save per value (each record updated, else added)
            String out = fail("0001", "数据错误");
            for (JsonObject v : values) {
                JsonArray one = new JsonArray();
                one.add(v.remove(str(route, "each", "")));
                v.add(str(route, "each", ""), one);
                String r = write(op, kind, kcfg, route, alias, v);
                out = r.contains("\"Code\":\"0000\"") ? r : out;
            }
            return out;
        }
        if (op.equals("save")) {
            // update the record matched on the kind's keys, else add one (route.set only on add)
            JsonObject plain = route.deepCopy();
            plain.remove("set");
            String updated = write("update", kind, kcfg, plain, alias, params);
            return updated.contains("\"Code\":\"0000\"") ? updated : write("add", kind, kcfg, route, alias, params);
        }
        JsonArray recs = records(kind);
        String id = str(kcfg, "id", "id");
        List<String> keys = new ArrayList<>();
        for (JsonElement k : route.has("keys") ? route.getAsJsonArray("keys") : kcfg.has("keys") ? kcfg.getAsJsonArray("keys") : single(id)) {
            keys.add(k.getAsString());
        }
        // an array of objects (e.g. update_cart's "car") is one change per element, unless the route keeps it "whole"
        boolean whole = route.has("whole") && route.get("whole").getAsBoolean();
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : params.entrySet()) {
            if (!whole && e.getValue().isJsonArray() && e.getValue().getAsJsonArray().size() > 0
                    && e.getValue().getAsJsonArray().get(0).isJsonObject()) {
                for (JsonElement el : e.getValue().getAsJsonArray()) {
                    JsonObject item = params.deepCopy();
                    item.remove(e.getKey());
                    flatten(el.getAsJsonObject(), null, alias, item);
                    items.add(item);
                }
            }
        }
        boolean perValue = each(route, params, items);
        if (items.isEmpty() && !perValue) {
            items.add(params);
        }
        JsonObject set = route.has("set") ? route.getAsJsonObject("set") : new JsonObject();
        JsonElement last = new JsonPrimitive(0);
        JsonObject updated = null;
        int changed = 0;
        for (JsonObject item : items) {
            if (op.equals("add")) {
                JsonObject rec = new JsonObject();
                for (Map.Entry<String, JsonElement> e : item.entrySet()) {
                    if (whole || !e.getValue().isJsonArray()) {
                        rec.add(e.getKey(), stored(kcfg, e.getKey(), e.getValue()));
                    }
                }
                fill(rec, route);
                // a new record (no id, or an empty one such as a draft's t_id "") is numbered
                if (!rec.has(id) || rec.get(id).isJsonPrimitive() && rec.get(id).getAsString().isEmpty()) {
                    long max = 0;
                    for (String k : series(kind, kcfg)) {
                        // kind.series: kinds of the same series number on after the highest id of them all (order numbers the pay screens send without their kind)
                        String kid = str(kinds.has(k) ? kinds.getAsJsonObject(k) : kcfg, "id", "id");
                        for (JsonElement r : records(k)) {
                            JsonElement v = r.getAsJsonObject().get(kid);
                            max = Math.max(max, v != null && v.getAsString().matches("\\d+") ? Long.parseLong(v.getAsString()) : 0);
                        }
                    }
                    rec.addProperty(id, max + 1);
                }
                for (Map.Entry<String, JsonElement> e : set.entrySet()) {
                    // "{id}" in a set text stands for the new record's id (e.g. an order number), {field} for its field
                    rec.add(e.getKey(), filled(e.getValue(), rec, rec.get(id)));
                }
                nested(rec, route, decoded(kcfg, item));
                calc(rec, route, item);
                recs.add(rec);
                unique(recs, rec, route);
                last = rec.get(id);
                JsonElement answer = route.get("answer");
                if (answer != null && answer.isJsonObject()) {
                    // answer: {answer field: record field}
                    JsonObject o = new JsonObject();
                    for (Map.Entry<String, JsonElement> e : answer.getAsJsonObject().entrySet()) {
                        o.add(e.getKey(), rec.get(e.getValue().getAsString()));
                    }
                    last = o;
                } else if (answer != null && answer.getAsString().equals("record")) {
                    last = rec;
                }
                changed++;
                continue;
            }
            JsonObject match = new JsonObject();
            for (String k : keys) {
                JsonElement v = item.get(k);
                if (v != null && !(v.isJsonArray() && v.getAsJsonArray().size() == 0)
                        && !(v.isJsonPrimitive() && v.getAsString().isEmpty())) {
                    match.add(k, item.get(k));
                }
            }
            if (match.size() == 0) {
                continue;
            }
            for (Map.Entry<String, JsonElement> e : (route.has("match") ? route.getAsJsonObject("match") : new JsonObject()).entrySet()) {
                match.add(e.getKey(), e.getValue()); // route.match: only records with these field values
            }
            for (int i = recs.size() - 1; i >= 0; i--) {
                JsonObject rec = recs.get(i).getAsJsonObject();
                boolean has = true;
                for (String k : match.keySet()) {
                    has &= rec.has(k);
                }
                if (!has || !matches(rec, match, null)) {
                    continue;
                }
                changed++;
                if (op.equals("delete")) {
                    recs.remove(i);
                    continue;
                }
                for (Map.Entry<String, JsonElement> e : item.entrySet()) {
                    // an empty value (e.g. a price change's state "") leaves the field as it is
                    if (rec.has(e.getKey()) && !keys.contains(e.getKey()) && !e.getValue().isJsonArray()
                            && !(e.getValue().isJsonPrimitive() && e.getValue().getAsString().isEmpty())) {
                        rec.add(e.getKey(), stored(kcfg, e.getKey(), e.getValue()));
                    }
                }
                for (Map.Entry<String, JsonElement> e : set.entrySet()) {
                    rec.add(e.getKey(), filled(e.getValue(), rec, rec.get(id)));
                }
                for (JsonElement f : route.has("fill") ? route.getAsJsonArray("fill") : new JsonArray()) {
                    if (f.getAsJsonObject().has("renew")) {
                        fillOne(rec, f.getAsJsonObject()); // fill.renew: an update fills again (e.g. the names of new region codes)
                    }
                }
                nested(rec, route, decoded(kcfg, item));
                calc(rec, route, item);
                for (Map.Entry<String, JsonElement> e : (route.has("inc") ? route.getAsJsonObject("inc") : new JsonObject()).entrySet()) {
                    double v = (rec.has(e.getKey()) ? rec.get(e.getKey()).getAsDouble() : 0) + by(e.getValue(), item);
                    v = Math.round(v * 100) / 100.0;
                    rec.addProperty(e.getKey(), v == Math.rint(v) ? (Number) (long) v : v);
                }
                unique(recs, rec, route);
                // answer "record": an update answers the record as it now is
                updated = "\"record\"".equals(String.valueOf(route.get("answer"))) ? shown(rec, kcfg) : null;
            }
        }
        if (changed == 0) {
            return fail("0001", "数据错误");
        }
        save(kind);
        return ok(op.equals("add") ? last : updated != null ? updated : new JsonPrimitive(changed));
    }

    /**
     * route.cost {kind, by, field, refuse, price}: a write that costs a balance (e.g. the seller's points). price
     * {kind, by, field | pick + fields, times, each} is that kind's field of the record matching the request (with
     * "each", of each element of that array parameter; "pick" chooses the field by a parameter's value, e.g. the order's
     * integral_type), times a parameter; the payer is cost.kind's record matching "by". Answers the refusal when the
     * balance falls short, null otherwise; with take, the price is taken from the balance.
     */
    private String cost(JsonObject route, JsonObject params, boolean take) {
        if (!route.has("cost")) {
            return null;
        }
        JsonObject c = route.getAsJsonObject("cost"), p = c.getAsJsonObject("price");
        JsonElement pick = p.has("pick") ? params.get(p.get("pick").getAsString()) : null;
        JsonElement field = pick == null ? p.get("field") : p.getAsJsonObject("fields").get(pick.getAsString());
        JsonElement each = p.has("each") ? params.get(p.get("each").getAsString()) : null;
        JsonArray items = each != null && each.isJsonArray() ? each.getAsJsonArray() : new JsonArray();
        if (each == null) {
            items.add(params);
        }
        double price = 0;
        for (JsonElement e : field == null ? new JsonArray() : items) {
            JsonObject item = e.getAsJsonObject();
            List<JsonObject> src = query(p.get("kind").getAsString(), p.getAsJsonObject("by"), item);
            if (!src.isEmpty() && src.get(0).has(field.getAsString())) {
                String times = str(p, "times", "");
                price += src.get(0).get(field.getAsString()).getAsDouble() * (item.has(times) ? item.get(times).getAsDouble() : 1);
            }
        }
        List<JsonObject> payer = query(c.get("kind").getAsString(), c.getAsJsonObject("by"), params);
        String balance = c.get("field").getAsString();
        if (price <= 0 || payer.isEmpty()) {
            return null;
        }
        double have = payer.get(0).has(balance) ? payer.get(0).get(balance).getAsDouble() : 0;
        if (have < price) {
            return fail("0001", str(c, "refuse", "余额不足"));
        }
        if (take) {
            double left = have - price;
            payer.get(0).addProperty(balance, left == Math.rint(left) ? (Number) (long) left : left);
            save(c.get("kind").getAsString());
        }
        return null;
    }

    /** After a successful write: its cost is taken (route.cost). */
    private String spent(String out, JsonObject route, JsonObject params) {
        if (!out.contains("\"Code\":\"0000\"")) {
            return out;
        }
        cost(route, params, true);
        return out;
    }

    /** route.pass {parameter: field}: the follow-up (route.then) also gets these fields of the record the write answered. */
    private static void passed(JsonObject route, String out, JsonObject next) {
        JsonElement data = JsonParser.parseString(out).getAsJsonObject().get("Data");
        for (Map.Entry<String, JsonElement> e : (route.has("pass") ? route.getAsJsonObject("pass") : new JsonObject()).entrySet()) {
            if (data != null && data.isJsonObject() && data.getAsJsonObject().has(e.getValue().getAsString())) {
                next.add(e.getKey(), data.getAsJsonObject().get(e.getValue().getAsString()));
            }
        }
    }

    /** Records of kind whose fields (by's keys) equal the named values of src (by's values); none when one is missing. */
    private List<JsonObject> query(String kind, JsonObject by, JsonObject src) {
        JsonObject q = new JsonObject();
        JsonArray keys = new JsonArray();
        for (Map.Entry<String, JsonElement> e : by.entrySet()) {
            JsonElement v = src.get(e.getValue().getAsString());
            if (v == null || v.isJsonNull()) {
                return new ArrayList<>();
            }
            q.add(e.getKey(), v);
            keys.add(e.getKey());
        }
        return find(kind, q, keys);
    }

    /**
     * A read's answer record with route.join {answer field: {kind, by {their field: parameter}, value | count [+ keys]}}:
     * value copies that field of the first matching record (e.g. the seller's points), count answers how many match per
     * value of that field (keys: values counted even when none), else the matching records (after: paged by the last one
     * the app has); route.now {field: pattern}:
     * the present time; route.wrap {answer field: record field, "" for the record itself}: the answer's shape.
     */
    private JsonObject withJoins(JsonObject rec, JsonObject route, JsonObject params) {
        if (rec == null || !route.has("join") && !route.has("now") && !route.has("wrap")) {
            return rec;
        }
        JsonObject out = rec.deepCopy();
        for (Map.Entry<String, JsonElement> j : (route.has("join") ? route.getAsJsonObject("join") : new JsonObject()).entrySet()) {
            JsonObject spec = j.getValue().getAsJsonObject();
            String kind = spec.get("kind").getAsString();
            List<JsonObject> src = query(kind, spec.getAsJsonObject("by"), params);
            if (spec.has("value")) {
                if (!src.isEmpty() && src.get(0).has(spec.get("value").getAsString())) {
                    out.add(j.getKey(), src.get(0).get(spec.get("value").getAsString()));
                }
            } else if (spec.has("count")) {
                JsonObject n = new JsonObject();
                for (JsonElement k : spec.has("keys") ? spec.getAsJsonArray("keys") : new JsonArray()) {
                    n.addProperty(k.getAsString(), 0);
                }
                for (JsonObject r : src) {
                    String k = r.has(spec.get("count").getAsString()) ? r.get(spec.get("count").getAsString()).getAsString() : "";
                    n.addProperty(k, n.has(k) ? n.get(k).getAsInt() + 1 : 1);
                }
                out.add(j.getKey(), n);
            } else {
                // after {their field: parameter}: a list's next page starts after the record the request names (0: from the start)
                for (Map.Entry<String, JsonElement> a : (spec.has("after") ? spec.getAsJsonObject("after") : new JsonObject()).entrySet()) {
                    JsonElement cursor = params.get(a.getValue().getAsString());
                    for (int i = 0; cursor != null && !same(cursor, new JsonPrimitive(0)) && i < src.size(); i++) {
                        if (src.get(i).has(a.getKey()) && same(src.get(i).get(a.getKey()), cursor)) {
                            src = new ArrayList<>(src.subList(i + 1, src.size()));
                            break;
                        }
                    }
                }
                JsonArray list = new JsonArray();
                for (JsonObject r : src) {
                    list.add(shown(r, kinds.has(kind) ? kinds.getAsJsonObject(kind) : new JsonObject()));
                }
                out.add(j.getKey(), list);
            }
        }
        for (Map.Entry<String, JsonElement> n : (route.has("now") ? route.getAsJsonObject("now") : new JsonObject()).entrySet()) {
            out.addProperty(n.getKey(), new java.text.SimpleDateFormat(n.getValue().getAsString()).format(new java.util.Date()));
        }
        if (route.has("wrap")) {
            JsonObject w = new JsonObject();
            for (Map.Entry<String, JsonElement> e : route.getAsJsonObject("wrap").entrySet()) {
                String f = e.getValue().getAsString();
                w.add(e.getKey(), f.isEmpty() ? out : out.has(f) ? out.get(f) : new JsonArray());
            }
            out = w;
        }
        return out;
    }

    /** route.require: a record of its kind matches the "by" parameters strictly and has its "where" field values (or, failing that, route.require.or); with absent, the write is refused when one does. */
    private boolean required(JsonObject req, JsonObject params) {
        for (JsonObject r : find(req.get("kind").getAsString(), params, req.getAsJsonArray("by"))) {
            if (!req.has("where") || matches(r, req.getAsJsonObject("where"), null)) {
                return true;
            }
        }
        // require.or: another record that may stand for it (e.g. a task's pay order instead of a goods order)
        return req.has("or") && required(req.getAsJsonObject("or"), params);
    }

    /**
     * The kind's or route's tally {answer field: {kind, match {field of that kind: field of the answered record}, where
     * {field: value}, list, items {field: value}, from}}: a one/login answer (and each row of a list, by the kind's or the route's tally)
     * also carries how many records of that kind match (with list, how many elements of their list field match items;
     * with from, that field of the record less the count), e.g. a seller's usable coupons or a task's joins.
     */
    private JsonObject tally(JsonObject rec, JsonObject cfg) {
        for (Map.Entry<String, JsonElement> t : (cfg.has("tally") ? cfg.getAsJsonObject("tally") : new JsonObject()).entrySet()) {
            JsonObject spec = t.getValue().getAsJsonObject(), q = new JsonObject();
            JsonArray by = new JsonArray();
            for (Map.Entry<String, JsonElement> m : spec.getAsJsonObject("match").entrySet()) {
                q.add(m.getKey(), rec.has(m.getValue().getAsString()) ? rec.get(m.getValue().getAsString()) : JsonNull.INSTANCE);
                by.add(m.getKey());
            }
            int n = 0;
            for (JsonObject r : find(spec.get("kind").getAsString(), q, by)) {
                if (spec.has("where") && !matches(r, spec.getAsJsonObject("where"), null)) {
                    continue;
                }
                if (!spec.has("list")) {
                    n++;
                    continue;
                }
                for (JsonElement e : r.has(spec.get("list").getAsString()) ? r.getAsJsonArray(spec.get("list").getAsString()) : new JsonArray()) {
                    n += !spec.has("items") || matches(e.getAsJsonObject(), spec.getAsJsonObject("items"), null) ? 1 : 0;
                }
            }
            // from: that field of the record less the count (e.g. a task's shares left)
            rec.addProperty(t.getKey(), spec.has("from") ? (long) number(rec.get(spec.get("from").getAsString())) - n : n);
        }
        return rec;
    }

    /**
     * op deduct, route.deduct {from, by, list, key, field, spent}: each element of the request's array "from" takes
     * its "field" amount off the record (or the element of the record's "list" array) whose "key" equals the
     * element's "by" value; one left at nothing gets the "spent" fields (e.g. a gold ticket used on an order).
     */
    private String deduct(String kind, JsonObject d, JsonObject params) {
        String field = d.get("field").getAsString(), key = d.get("key").getAsString();
        int changed = 0;
        for (JsonElement e : params.has(d.get("from").getAsString()) && params.get(d.get("from").getAsString()).isJsonArray()
                ? params.getAsJsonArray(d.get("from").getAsString()) : new JsonArray()) {
            JsonObject use = e.getAsJsonObject();
            for (JsonElement r : records(kind)) {
                JsonArray items = d.has("list") ? r.getAsJsonObject().getAsJsonArray(d.get("list").getAsString()) : new JsonArray();
                if (!d.has("list")) {
                    items.add(r);
                }
                for (JsonElement i : items == null ? new JsonArray() : items) {
                    JsonObject item = i.getAsJsonObject();
                    if (!item.has(key) || !use.has(d.get("by").getAsString()) || !same(item.get(key), use.get(d.get("by").getAsString()))) {
                        continue;
                    }
                    double left = Math.max(0, item.get(field).getAsDouble() - use.get(field).getAsDouble());
                    if (item.get(field).getAsJsonPrimitive().isString()) {
                        item.addProperty(field, String.format(java.util.Locale.ROOT, "%.2f", left));
                    } else {
                        item.addProperty(field, left);
                    }
                    for (Map.Entry<String, JsonElement> sp : (left == 0 && d.has("spent") ? d.getAsJsonObject("spent") : new JsonObject()).entrySet()) {
                        item.add(sp.getKey(), sp.getValue());
                    }
                    changed++;
                }
            }
        }
        if (changed == 0) {
            return fail("0001", "数据错误");
        }
        save(kind);
        return ok(new JsonPrimitive(changed));
    }

    /** The kind and the kinds of its series (kind.series: the same name). */
    private List<String> series(String kind, JsonObject kcfg) {
        List<String> out = new ArrayList<>(Arrays.asList(kind));
        for (Map.Entry<String, JsonElement> k : kcfg.has("series") ? kinds.entrySet() : new JsonObject().entrySet()) {
            if (!k.getKey().equals(kind) && kcfg.get("series").equals(k.getValue().getAsJsonObject().get("series"))) {
                out.add(k.getKey());
            }
        }
        return out;
    }

    /** route.switch {param, cases {value: action}}: the request is answered as the action its param's value names (e.g. one_key's state). */
    private static String switched(JsonObject route, JsonObject req) {
        if (!route.has("switch")) {
            return null;
        }
        JsonObject sw = route.getAsJsonObject("switch");
        JsonElement v = req.get(sw.get("param").getAsString());
        String value = v == null || !v.isJsonPrimitive() ? "" : v.getAsString();
        return sw.getAsJsonObject("cases").has(value) ? sw.getAsJsonObject("cases").get(value).getAsString() : null;
    }

    /**
     * route.files {param: name param or ""}: the param carries a picture as plain Base64; it is saved to dataDir/uploads
     * (under the other param's file name, made unique) and kept as its URL (e.g. a shop logo).
     */
    private void files(JsonObject route, JsonObject params) {
        for (Map.Entry<String, JsonElement> f : (route.has("files") ? route.getAsJsonObject("files") : new JsonObject()).entrySet()) {
            JsonElement data = params.get(f.getKey()), n = params.get(f.getValue().getAsString());
            if (data == null || !data.isJsonPrimitive() || data.getAsString().isEmpty()) {
                continue;
            }
            String name = System.nanoTime() + "-" + (n != null && n.isJsonPrimitive() && !n.getAsString().isEmpty()
                    ? new File(n.getAsString()).getName() : f.getKey() + ".jpg");
            File up = new File(dir, "uploads");
            up.mkdirs();
            try {
                Files.write(new File(up, name).toPath(), java.util.Base64.getMimeDecoder().decode(data.getAsString()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            params.addProperty(f.getKey(), "http://img.shop.example/uploads/" + name);
        }
    }

    /** op rank, route.rank {param: field}: the param's list of ids gives each matching record its place (1, 2, ...) in field (e.g. a shop's goods order). */
    private String rank(String kind, JsonObject route, JsonObject params) {
        Map.Entry<String, JsonElement> r = route.getAsJsonObject("rank").entrySet().iterator().next();
        JsonElement ids = params.remove(r.getKey());
        String id = str(kinds.has(kind) ? kinds.getAsJsonObject(kind) : new JsonObject(), "id", "id");
        List<JsonObject> mine = find(kind, params, null);
        int changed = 0;
        for (int i = 0; ids != null && ids.isJsonArray() && i < ids.getAsJsonArray().size(); i++) {
            for (JsonObject rec : mine) {
                if (rec.has(id) && same(rec.get(id), ids.getAsJsonArray().get(i))) {
                    rec.addProperty(r.getValue().getAsString(), i + 1);
                    changed++;
                }
            }
        }
        if (changed == 0) {
            return fail("0001", "数据错误");
        }
        save(kind);
        return ok(new JsonPrimitive(changed));
    }

    private static double number(JsonElement v) {
        return v != null && v.isJsonPrimitive() && v.getAsString().matches("-?\\d+(\\.\\d+)?") ? v.getAsDouble() : 0;
    }

    /** route.list {field, kind, size}: a one answer also carries in field that kind's records matching the request, paged (e.g. a ledger under its summary). */
    private JsonObject listed(JsonObject first, JsonObject route, JsonObject params) {
        if (route.has("list")) {
            JsonObject l = route.getAsJsonObject("list");
            List<JsonObject> rows = find(l.get("kind").getAsString(), params, null);
            int size = l.get("size").getAsInt(), page = Math.max(1, num(params, PAGE));
            JsonArray out = new JsonArray();
            for (int i = (page - 1) * size; i < rows.size() && out.size() < size; i++) {
                out.add(rows.get(i));
            }
            first.add(l.get("field").getAsString(), out);
        }
        return first;
    }

    /**
     * route.each: that param (a list of plain values, e.g. goods ids) is one change per value; an empty list means each
     * record of route.from {kind, field} that matches the request (e.g. every goods item the list shows). False when
     * the route has no such list.
     */
    private boolean each(JsonObject route, JsonObject params, List<JsonObject> items) {
        String p = str(route, "each", "");
        if (p.isEmpty() || !params.has(p) || !params.get(p).isJsonArray()) {
            return false;
        }
        JsonObject rest = params.deepCopy();
        JsonArray values = rest.remove(p).getAsJsonArray();
        if (values.size() == 0 && route.has("from")) {
            JsonObject from = route.getAsJsonObject("from");
            for (JsonObject r : find(from.get("kind").getAsString(), rest, null)) {
                values.add(r.get(from.get("field").getAsString()));
            }
        }
        for (JsonElement v : values) {
            JsonObject item = rest.deepCopy();
            item.add(p, v);
            items.add(item);
        }
        return true;
    }

    /** An "inc" amount: a number, or the name of the request's parameter that holds it ("-amount" takes it off). */
    private static double by(JsonElement v, JsonObject item) {
        if (v.getAsJsonPrimitive().isNumber()) {
            return v.getAsDouble();
        }
        String p = v.getAsString().replaceFirst("^-", "");
        return (v.getAsString().startsWith("-") ? -1 : 1) * number(item.get(p));
    }

    /** route.unique {field: [on, off, scope field]}: a record written with field = on is the only one of its scope with it; the others get off (e.g. one default address per user). */
    private static void unique(JsonArray recs, JsonObject rec, JsonObject route) {
        for (Map.Entry<String, JsonElement> u : (route.has("unique") ? route.getAsJsonObject("unique") : new JsonObject()).entrySet()) {
            JsonArray spec = u.getValue().getAsJsonArray();
            String f = u.getKey(), scope = spec.get(2).getAsString();
            if (!rec.has(f) || !same(rec.get(f), spec.get(0)) || !rec.has(scope)) {
                continue;
            }
            for (JsonElement o : recs) {
                JsonObject r = o.getAsJsonObject();
                if (r != rec && r.has(f) && r.has(scope) && same(r.get(scope), rec.get(scope)) && same(r.get(f), spec.get(0))) {
                    r.add(f, spec.get(1));
                }
            }
        }
    }

    /**
     * "{now}" in a set text: the current time (yyyy-MM-dd HH:mm:ss, e.g. an order's create_time); "{now:pattern}" in
     * that SimpleDateFormat pattern, or "ms" for milliseconds (e.g. "/Date({now:ms})/").
     */
    private static String now(String t) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{now(?::([^}]+))?\\}").matcher(t);
        StringBuffer sb = new StringBuffer();
        long ms = System.currentTimeMillis();
        while (m.find()) {
            String pattern = m.group(1) == null ? "yyyy-MM-dd HH:mm:ss" : m.group(1);
            m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(pattern.equals("ms") ? String.valueOf(ms)
                    : new java.text.SimpleDateFormat(pattern).format(new java.util.Date(ms))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** A "set" value, with "{id}" in its text replaced by the record's id, {now} by the time, {a+b} by the sum of two number fields and {field} by that field of rec (e.g. "奖励<{amount}>元"), or by nothing when rec lacks it. */
    private static JsonElement filled(JsonElement v, JsonObject rec, JsonElement id) {
        if (v.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : v.getAsJsonArray()) {
                a.add(filled(x, rec, id));
            }
            return a;
        }
        if (v.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> f : v.getAsJsonObject().entrySet()) {
                o.add(f.getKey(), filled(f.getValue(), rec, id));
            }
            return o;
        }
        if (!v.isJsonPrimitive() || !v.getAsString().contains("{")) {
            return v;
        }
        String t = now(id == null ? v.getAsString() : v.getAsString().replace("{id}", id.getAsString()));
        // {a+b}: the sum of two number fields (e.g. an amount and its fee)
        java.util.regex.Matcher sum = java.util.regex.Pattern.compile("\\{(\\w+)\\+(\\w+)}").matcher(t);
        StringBuffer sb = new StringBuffer();
        while (sum.find()) {
            JsonElement a = rec.get(sum.group(1)), b = rec.get(sum.group(2));
            String x = a != null && a.isJsonPrimitive() ? a.getAsString() : "", y = b != null && b.isJsonPrimitive() ? b.getAsString() : "";
            sum.appendReplacement(sb, !x.matches("-?\\d+(\\.\\d+)?") || !y.matches("-?\\d+(\\.\\d+)?") ? "$0"
                    : new java.math.BigDecimal(x).add(new java.math.BigDecimal(y)).stripTrailingZeros().toPlainString());
        }
        t = sum.appendTail(sb).toString();
        for (Map.Entry<String, JsonElement> f : rec.entrySet()) {
            if (f.getValue().isJsonPrimitive()) {
                t = t.replace("{" + f.getKey() + "}", f.getValue().getAsString());
            }
        }
        return new JsonPrimitive(t.replaceAll("\\{\\w+(\\+\\w+)?}", "")); // a field the record lacks gives nothing
    }

    /**
     * A written value as the backend keeps it: a field the kind lists under "decode" is URL-decoded; one under
     * "upload" carries pictures as JSON text [{imgstr (Base64), imgname}], saved to dataDir/uploads and kept as
     * their URL ("one": the first one's URL, "list": [{img_url}]).
     */
    private JsonElement stored(JsonObject kcfg, String key, JsonElement v) {
        if (!v.isJsonPrimitive()) {
            return v;
        }
        try {
            if (kcfg.has("decode") && kcfg.getAsJsonArray("decode").contains(new JsonPrimitive(key))) {
                return new JsonPrimitive(java.net.URLDecoder.decode(v.getAsString(), "UTF-8"));
            }
            if (!kcfg.has("upload") || !kcfg.getAsJsonObject("upload").has(key)) {
                return v;
            }
            JsonArray urls = new JsonArray();
            for (JsonElement img : v.getAsString().startsWith("[") ? JsonParser.parseString(v.getAsString()).getAsJsonArray() : new JsonArray()) {
                JsonObject o = img.getAsJsonObject();
                String name = o.has("imgname") && !o.get("imgname").getAsString().isEmpty() ? o.get("imgname").getAsString()
                        : System.nanoTime() + ".jpg";
                if (o.has("imgstr") && !o.get("imgstr").getAsString().isEmpty()) {
                    File up = new File(dir, "uploads");
                    up.mkdirs();
                    Files.write(new File(up, new File(name).getName()).toPath(), java.util.Base64.getMimeDecoder().decode(o.get("imgstr").getAsString()));
                }
                JsonObject u = new JsonObject();
                u.addProperty("img_url", "http://img.shop.example/uploads/" + new File(name).getName());
                urls.add(u);
            }
            if (kcfg.getAsJsonObject("upload").get(key).getAsString().equals("list")) {
                return urls;
            }
            return urls.size() == 0 ? new JsonPrimitive("") : urls.get(0).getAsJsonObject().get("img_url");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of the request with the kind's "decode" fields URL-decoded, as a nested value keeps them (e.g. a review's reason). */
    private JsonObject decoded(JsonObject kcfg, JsonObject item) {
        JsonObject out = item.deepCopy();
        for (JsonElement k : kcfg.has("decode") ? kcfg.getAsJsonArray("decode") : new JsonArray()) {
            if (out.has(k.getAsString())) {
                out.add(k.getAsString(), stored(kcfg, k.getAsString(), out.get(k.getAsString())));
            }
        }
        return out;
    }

    /**
     * route.fill: a new record's missing fields, as the real backend joins them: each entry {kind, match {field of
     * that kind: field of the new record}, fields {new field: field of that kind}} copies from the first matching
     * record; route.defaults gives the fields still missing.
     */
    private void fill(JsonObject rec, JsonObject route) {
        for (JsonElement f : route.has("fill") ? route.getAsJsonArray("fill") : new JsonArray()) {
            JsonObject spec = f.getAsJsonObject();
            // "each": the fill is made on each element of that array field of the new record (e.g. an order's goods)
            JsonArray targets = new JsonArray();
            if (spec.has("each") && rec.has(spec.get("each").getAsString()) && rec.get(spec.get("each").getAsString()).isJsonArray()) {
                targets = rec.getAsJsonArray(spec.get("each").getAsString());
            } else if (!spec.has("each")) {
                targets.add(rec);
            }
            for (JsonElement t : targets) {
                fillOne(t.getAsJsonObject(), spec);
            }
        }
        for (Map.Entry<String, JsonElement> d : (route.has("defaults") ? route.getAsJsonObject("defaults") : new JsonObject()).entrySet()) {
            if (!rec.has(d.getKey())) {
                rec.add(d.getKey(), d.getValue());
            }
        }
    }

    /** route.cases {request parameter: {value: route settings}}: the settings for the value the request sent replace the route's (e.g. a resubmission updates). */
    private static JsonObject cased(JsonObject route, JsonObject req) {
        if (!route.has("cases")) {
            return route;
        }
        JsonObject out = route.deepCopy();
        for (Map.Entry<String, JsonElement> c : route.getAsJsonObject("cases").entrySet()) {
            JsonElement v = req.get(c.getKey());
            JsonObject byValue = c.getValue().getAsJsonObject();
            if (v != null && v.isJsonPrimitive() && byValue.has(v.getAsString())) {
                for (Map.Entry<String, JsonElement> e : byValue.getAsJsonObject(v.getAsString()).entrySet()) {
                    out.add(e.getKey(), e.getValue());
                }
            }
        }
        return out;
    }

    /**
     * route.lookup {kind, by {field of that kind: parameter}, params {parameter: field of that kind}}: when the
     * by parameters were sent (not empty, not "0"), the parameters are taken from that kind's matching record
     * (e.g. a task asked for by one of its joins' id); a comma list ("3,7") names several records, the params of each
     * apply (the first one's win).
     */
    private void lookup(JsonObject route, JsonObject params) {
        if (!route.has("lookup")) {
            return;
        }
        JsonObject l = route.getAsJsonObject("lookup"), q = new JsonObject();
        for (Map.Entry<String, JsonElement> b : l.getAsJsonObject("by").entrySet()) {
            JsonElement v = params.get(b.getValue().getAsString());
            if (v == null || !v.isJsonPrimitive() || v.getAsString().isEmpty() || v.getAsString().equals("0")) {
                return;
            }
            JsonArray several = new JsonArray();
            for (String one : v.getAsString().split(",")) {
                several.add(one);
            }
            q.add(b.getKey(), several.size() > 1 ? several : v);
        }
        List<JsonObject> hit = find(l.get("kind").getAsString(), q, null);
        for (int i = hit.size() - 1; i >= 0; i--) {
            for (Map.Entry<String, JsonElement> p : l.getAsJsonObject("params").entrySet()) {
                if (hit.get(i).has(p.getValue().getAsString())) {
                    params.add(p.getKey(), hit.get(i).get(p.getValue().getAsString()));
                }
            }
        }
    }

    /**
     * route.order "field" or "-field" (descending), a list of them (the first ranks first), or
     * {parameter: {value: "field" or "-field"}}: the records
     * sorted by that number field (missing counts as 0), or in the order the request asks for; route.after (a parameter): only the records after the one whose id it names (0 or none: from
     * the start), as a list that loads on from its last row.
     */
    private static List<JsonObject> ordered(List<JsonObject> found, JsonObject kcfg, JsonObject route, JsonObject params) {
        List<JsonObject> out = new ArrayList<>(found);
        JsonElement order = route.get("order");
        JsonObject byParam = order != null && order.isJsonObject() ? order.getAsJsonObject() : new JsonObject();
        List<String> sorts = new ArrayList<>();
        if (order != null && order.isJsonPrimitive()) {
            sorts.add(order.getAsString());
        }
        for (JsonElement o : order != null && order.isJsonArray() ? order.getAsJsonArray() : new JsonArray()) {
            sorts.add(0, o.getAsString()); // a list of fields: the first one ranks first (sorted last)
        }
        for (Map.Entry<String, JsonElement> o : byParam.entrySet()) {
            JsonElement v = params.get(o.getKey());
            if (v != null && v.isJsonPrimitive() && o.getValue().getAsJsonObject().has(v.getAsString())) {
                sorts.add(o.getValue().getAsJsonObject().get(v.getAsString()).getAsString());
            }
        }
        for (String f : sorts) {
            int sign = f.startsWith("-") ? -1 : 1;
            String field = f.replaceFirst("^-", "");
            out.sort((a, b) -> sign * Double.compare(number(a.get(field)), number(b.get(field))));
        }
        JsonElement after = route.has("after") ? params.get(route.get("after").getAsString()) : null;
        if (after != null && after.isJsonPrimitive() && !after.getAsString().isEmpty() && !same(after, new JsonPrimitive(0))) {
            String id = str(kcfg, "id", "id");
            for (int i = 0; i < out.size(); i++) {
                if (out.get(i).has(id) && same(out.get(i).get(id), after)) {
                    return new ArrayList<>(out.subList(i + 1, out.size()));
                }
            }
        }
        return out;
    }

    /**
     * The answered record joined with others, as the backend reads it: route.fill on a read gives its missing
     * fields from matching records of other kinds (see fill); route.latest {kind, match {field of that kind:
     * field of rec}, by {field of that kind: parameter}, fields {rec field: field of that kind}, none {rec field:
     * value}} sets fields from the last matching record of that kind (e.g. the viewer's latest join of a task),
     * or the none values when there is none; route.like marks the likes (see like).
     */
    private JsonObject joined(JsonObject rec, JsonObject route, JsonObject params) {
        fill(rec, route);
        if (route.has("latest")) {
            JsonObject l = route.getAsJsonObject("latest"), q = new JsonObject();
            for (Map.Entry<String, JsonElement> m : l.getAsJsonObject("match").entrySet()) {
                q.add(m.getKey(), rec.has(m.getValue().getAsString()) ? rec.get(m.getValue().getAsString()) : JsonNull.INSTANCE);
            }
            for (Map.Entry<String, JsonElement> b : (l.has("by") ? l.getAsJsonObject("by") : new JsonObject()).entrySet()) {
                JsonElement v = params.get(b.getValue().getAsString());
                q.add(b.getKey(), v == null || v.isJsonPrimitive() && v.getAsString().equals("0") ? JsonNull.INSTANCE : v);
            }
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject r : find(l.get("kind").getAsString(), q, null)) {
                boolean all = true;
                for (Map.Entry<String, JsonElement> e : q.entrySet()) {
                    all &= e.getValue().isJsonNull() || e.getValue().isJsonPrimitive() && e.getValue().getAsString().isEmpty() || r.has(e.getKey());
                }
                if (all) {
                    hits.add(r);
                }
            }
            JsonObject last = hits.isEmpty() ? null : hits.get(hits.size() - 1);
            for (Map.Entry<String, JsonElement> f : l.getAsJsonObject("fields").entrySet()) {
                if (last != null && last.has(f.getValue().getAsString())) {
                    rec.add(f.getKey(), last.get(f.getValue().getAsString()));
                } else if (last == null && l.has("none") && l.getAsJsonObject("none").has(f.getKey())) {
                    rec.add(f.getKey(), l.getAsJsonObject("none").get(f.getKey()));
                }
            }
        }
        if (route.has("like")) {
            JsonObject l = route.getAsJsonObject("like");
            for (JsonElement el : rec.has(str(l, "field", "")) ? rec.getAsJsonArray(str(l, "field", "")) : new JsonArray()) {
                JsonObject item = el.getAsJsonObject();
                JsonObject q = new JsonObject();
                q.add(str(l, "key", ""), item.get(str(l, "id", "id")));
                List<JsonObject> likes = find(str(l, "kind", ""), q, single(str(l, "key", "")));
                q.add(str(l, "viewer", "seller_id"), params.has(str(l, "viewer", "seller_id")) ? params.get(str(l, "viewer", "seller_id")) : JsonNull.INSTANCE);
                item.addProperty(str(l, "count", "count"), (item.has(str(l, "count", "count")) ? item.get(str(l, "count", "count")).getAsLong() : 0) + likes.size());
                JsonArray both = single(str(l, "key", ""));
                both.add(str(l, "viewer", "seller_id"));
                item.addProperty(str(l, "mine", "mine"), find(str(l, "kind", ""), q, both).isEmpty() ? 0 : 1);
            }
        }
        return rec;
    }

    /**
     * route.like {items, field, id, key, viewer, count, taken}: a like (a record of the route's kind, e.g. gift_like
     * {seller_id, gift_id}) of an item in the array field of the records of kind items (e.g. seller_giftshow's
     * articles, by their id). A second like by the same viewer fails with route.like.taken; a new one answers
     * the item's count: its stored count and the likes recorded. A read with route.like {kind (the likes), field,
     * id, key, viewer, count, mine} shows each item's count and whether the viewer liked it (mine 1/0).
     */
    private String like(String kind, JsonObject kcfg, JsonObject route, JsonObject alias, JsonObject params) {
        JsonObject l = route.getAsJsonObject("like");
        String key = str(l, "key", ""), viewer = str(l, "viewer", "seller_id");
        if (!params.has(key) || !params.has(viewer)) {
            return fail("0001", "数据错误");
        }
        JsonObject q = new JsonObject();
        q.add(key, params.get(key));
        q.add(viewer, params.get(viewer));
        JsonArray both = single(key);
        both.add(viewer);
        if (find(kind, q, both).isEmpty()) {
            write("add", kind, kcfg, new JsonObject(), alias, q);
            JsonObject read = new JsonObject();
            read.add("like", l.deepCopy());
            read.getAsJsonObject("like").addProperty("kind", kind);
            for (JsonElement r : records(str(l, "items", ""))) {
                JsonObject shown = joined(r.getAsJsonObject().deepCopy(), read, params);
                for (JsonElement el : shown.has(str(l, "field", "")) ? shown.getAsJsonArray(str(l, "field", "")) : new JsonArray()) {
                    if (el.getAsJsonObject().has(str(l, "id", "id")) && same(el.getAsJsonObject().get(str(l, "id", "id")), params.get(key))) {
                        JsonObject o = new JsonObject();
                        o.add(str(l, "count", "count"), el.getAsJsonObject().get(str(l, "count", "count")));
                        return ok(o);
                    }
                }
            }
            return ok(new JsonObject());
        }
        return fail("0001", str(l, "taken", "已经有了"));
    }

    /**
     * Changes inside a written record's arrays (values as in "set", from the record and then the request):
     * route.push {array field: new element} appends one (e.g. a submission to its review history, with its list
     * of pictures); route.last {array field:
     * {field: value}} sets fields of its last element (e.g. the state of the step under way); route.move
     * {from: array field, to: array field, set {field: value}} moves the first element of one to the end of the
     * other (e.g. the next step of a ladder taken).
     */
    private static void nested(JsonObject rec, JsonObject route, JsonObject req) {
        JsonObject ctx = req.deepCopy();
        for (Map.Entry<String, JsonElement> e : rec.entrySet()) {
            ctx.add(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, JsonElement> p : (route.has("push") ? route.getAsJsonObject("push") : new JsonObject()).entrySet()) {
            JsonObject el = new JsonObject();
            for (Map.Entry<String, JsonElement> f : p.getValue().getAsJsonObject().entrySet()) {
                el.add(f.getKey(), value(f.getValue(), ctx));
            }
            if (!rec.has(p.getKey()) || !rec.get(p.getKey()).isJsonArray()) {
                rec.add(p.getKey(), new JsonArray());
            }
            rec.getAsJsonArray(p.getKey()).add(el);
        }
        for (Map.Entry<String, JsonElement> p : (route.has("last") ? route.getAsJsonObject("last") : new JsonObject()).entrySet()) {
            JsonArray a = rec.has(p.getKey()) && rec.get(p.getKey()).isJsonArray() ? rec.getAsJsonArray(p.getKey()) : new JsonArray();
            for (Map.Entry<String, JsonElement> f : a.size() == 0 ? new JsonObject().entrySet() : p.getValue().getAsJsonObject().entrySet()) {
                a.get(a.size() - 1).getAsJsonObject().add(f.getKey(), value(f.getValue(), ctx));
            }
        }
        if (route.has("move")) {
            JsonObject m = route.getAsJsonObject("move");
            JsonArray from = rec.has(str(m, "from", "")) ? rec.getAsJsonArray(str(m, "from", "")) : new JsonArray();
            if (from.size() > 0 && rec.has(str(m, "to", "")) && rec.get(str(m, "to", "")).isJsonArray()) {
                JsonObject el = from.remove(0).getAsJsonObject();
                for (Map.Entry<String, JsonElement> f : (m.has("set") ? m.getAsJsonObject("set") : new JsonObject()).entrySet()) {
                    el.add(f.getKey(), value(f.getValue(), ctx));
                }
                rec.getAsJsonArray(str(m, "to", "")).add(el);
            }
        }
    }

    /**
     * route.calc {field: [term, op, term, ...]}: a written field computed left to right (ops + - * /) from numbers and
     * "{field}" texts of the record, then the request (e.g. a price from the supply price and the profit asked for);
     * kept with two decimals, as text where the field was text.
     */
    private static void calc(JsonObject rec, JsonObject route, JsonObject req) {
        for (Map.Entry<String, JsonElement> c : (route.has("calc") ? route.getAsJsonObject("calc") : new JsonObject()).entrySet()) {
            JsonObject ctx = req.deepCopy();
            for (Map.Entry<String, JsonElement> e : rec.entrySet()) {
                ctx.add(e.getKey(), e.getValue());
            }
            JsonArray terms = c.getValue().getAsJsonArray();
            double v = number(value(terms.get(0), ctx));
            for (int i = 1; i + 1 < terms.size(); i += 2) {
                double t = number(value(terms.get(i + 1), ctx));
                String op = terms.get(i).getAsString();
                v = op.equals("+") ? v + t : op.equals("-") ? v - t : op.equals("*") ? v * t : t == 0 ? 0 : v / t;
            }
            String text = String.format(java.util.Locale.ROOT, "%.2f", v);
            if (rec.has(c.getKey()) && rec.get(c.getKey()).isJsonPrimitive() && rec.get(c.getKey()).getAsJsonPrimitive().isString()) {
                rec.addProperty(c.getKey(), text);
            } else {
                rec.addProperty(c.getKey(), Double.parseDouble(text));
            }
        }
    }

    /** A nested value: a text that is exactly "{field}" gives that field as it is (a number, a list), else as in "set". */
    private static JsonElement value(JsonElement v, JsonObject ctx) {
        String t = v.isJsonPrimitive() ? v.getAsString() : "";
        return t.matches("\\{\\w+}") && ctx.has(t.substring(1, t.length() - 1)) ? ctx.get(t.substring(1, t.length() - 1)).deepCopy() : filled(v, ctx, null);
    }

    /** One fill entry on one record; a match or source field may be a path ("goods.0.vendor_id"). */
    private void fillOne(JsonObject rec, JsonObject spec) {
        JsonObject q = new JsonObject();
        for (Map.Entry<String, JsonElement> e : spec.getAsJsonObject("match").entrySet()) {
            JsonElement v = at(rec, e.getValue().getAsString());
            if (v != null && v.isJsonPrimitive() && !v.getAsString().isEmpty()) {
                q.add(e.getKey(), v);
            }
        }
        List<JsonObject> src = q.size() == 0 ? new ArrayList<>() : find(spec.get("kind").getAsString(), q, null);
        for (Map.Entry<String, JsonElement> c : spec.getAsJsonObject("fields").entrySet()) {
            if (!src.isEmpty() && (!rec.has(c.getKey()) || spec.has("renew")) && at(src.get(0), c.getValue().getAsString()) != null) {
                rec.add(c.getKey(), at(src.get(0), c.getValue().getAsString()));
            }
        }
    }

    /** The value at a path of field names and array positions ("goods.0.name"), or null. */
    private static JsonElement at(JsonElement v, String path) {
        for (String part : path.split("\\.")) {
            v = v == null ? null : v.isJsonObject() ? v.getAsJsonObject().get(part)
                    : v.isJsonArray() && part.matches("\\d+") && v.getAsJsonArray().size() > Integer.parseInt(part) ? v.getAsJsonArray().get(Integer.parseInt(part)) : null;
        }
        return v == null || v.isJsonNull() ? null : v;
    }

    /** Records of kind whose fields equal the parameters of the same name (only those in "by", strictly, when given). */
    private List<JsonObject> find(String kind, JsonObject params, JsonArray by) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement r : records(kind)) {
            if (matches(r.getAsJsonObject(), params, by)) {
                out.add(r.getAsJsonObject());
            }
        }
        return out;
    }

    private static boolean matches(JsonObject rec, JsonObject params, JsonArray by) {
        if (by != null) {
            for (JsonElement b : by) {
                String k = b.getAsString();
                if (!params.has(k) || !rec.has(k) || !same(rec.get(k), params.get(k))) {
                    return false;
                }
            }
            return true;
        }
        for (Map.Entry<String, JsonElement> e : params.entrySet()) {
            String k = e.getKey();
            JsonElement v = e.getValue();
            if (PAGE.contains(k) || SIZE.contains(k) || v.isJsonNull() || v.isJsonObject() || (v.isJsonPrimitive() && v.getAsString().isEmpty())) {
                continue;
            }
            if (k.equals("keyword") && !rec.has(k)) {
                boolean hit = false;
                for (Map.Entry<String, JsonElement> f : rec.entrySet()) {
                    hit |= f.getValue().isJsonPrimitive() && f.getValue().getAsString().contains(v.getAsString());
                }
                if (!hit) {
                    return false;
                }
            } else if (rec.has(k) && v.isJsonArray()) {
                boolean in = false;
                for (JsonElement x : v.getAsJsonArray()) {
                    in |= same(rec.get(k), x);
                }
                if (!in && v.getAsJsonArray().size() > 0 && v.getAsJsonArray().get(0).isJsonPrimitive()) {
                    return false;
                }
            } else if (rec.has(k) && !same(rec.get(k), v)) {
                return false;
            }
        }
        return true;
    }

    /** Equal values; numbers also when written differently ("1" and 1.0, as a client sends a parsed double). */
    private static boolean same(JsonElement a, JsonElement b) {
        if (!a.isJsonPrimitive() || !b.isJsonPrimitive()) {
            return a.equals(b);
        }
        String x = a.getAsString(), y = b.getAsString();
        return x.equals(y) || x.matches("-?\\d+(\\.\\d+)?") && y.matches("-?\\d+(\\.\\d+)?") && new java.math.BigDecimal(x).compareTo(new java.math.BigDecimal(y)) == 0;
    }

    /** Groups records by route.group: a list of lists, or with route.items a list of {head..., items: [...]}. */
    private JsonArray group(JsonArray recs, JsonObject route) {
        String field = route.get("group").getAsString();
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonElement r : recs) {
            JsonElement v = r.getAsJsonObject().get(field);
            String g = v == null ? "" : v.getAsString();
            if (!groups.containsKey(g)) {
                groups.put(g, new JsonArray());
            }
            groups.get(g).add(r);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            if (!route.has("items")) {
                out.add(g.getValue());
                continue;
            }
            JsonObject o = new JsonObject();
            JsonObject heads = route.has("head") ? route.getAsJsonObject("head") : new JsonObject();
            for (Map.Entry<String, JsonElement> h : heads.entrySet()) {
                JsonObject q = new JsonObject();
                q.addProperty(field, g.getKey());
                List<JsonObject> hs = find(h.getValue().getAsString(), q, single(field));
                o.add(h.getKey(), hs.isEmpty() ? JsonNull.INSTANCE : hs.get(0));
            }
            o.add(route.get("items").getAsString(), g.getValue());
            out.add(o);
        }
        return out;
    }

    /** Copies req into out without the action key, renaming by alias and lifting nested objects' fields. */
    private static void flatten(JsonObject req, String skip, JsonObject alias, JsonObject out) {
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            if (e.getKey().equals(skip)) {
                continue;
            }
            if (e.getValue().isJsonObject()) {
                flatten(e.getValue().getAsJsonObject(), null, alias, out);
            } else {
                out.add(alias.has(e.getKey()) ? alias.get(e.getKey()).getAsString() : e.getKey(), e.getValue());
            }
        }
    }

    /** A copy of rec without the kind's "hide" fields (e.g. the password). */
    private static JsonObject shown(JsonObject rec, JsonObject kcfg) {
        JsonObject c = rec.deepCopy();
        if (kcfg.has("hide")) {
            for (JsonElement h : kcfg.getAsJsonArray("hide")) {
                c.remove(h.getAsString());
            }
        }
        return c;
    }

    private static int num(JsonObject params, List<String> names) {
        for (String n : names) {
            if (params.has(n) && params.get(n).isJsonPrimitive() && params.get(n).getAsString().matches("\\d+")) {
                return Integer.parseInt(params.get(n).getAsString());
            }
        }
        return 0;
    }

    private static JsonArray single(String s) {
        JsonArray a = new JsonArray();
        a.add(s);
        return a;
    }

    private static String str(JsonObject o, String k, String def) {
        return o.has(k) ? o.get(k).getAsString() : def;
    }

    private static JsonObject envelope(JsonElement data) {
        JsonObject env = new JsonObject();
        env.addProperty("Code", "0000");
        env.addProperty("Message", "成功");
        env.add("Data", data == null ? JsonNull.INSTANCE : data);
        return env;
    }

    private static String ok(JsonElement data) {
        return PLAIN.toJson(envelope(data));
    }

    private static String fail(String code, String message) {
        JsonObject env = envelope(null);
        env.addProperty("Code", code);
        env.addProperty("Message", message);
        return PLAIN.toJson(env);
    }

    private static JsonElement read(File f) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }
}
