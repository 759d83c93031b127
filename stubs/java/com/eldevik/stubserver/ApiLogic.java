// Stand-in for the app's server (http://api.example:8888): the endpoints and the state they keep in memory
// (users, verification codes, sessions, user info, run records, plan progress, run files, resting heart rates).
// JDK only; no canned answers: every reply is computed from the request and the stored state.
package com.eldevik.stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Endpoint logic of the stub server. All methods are synchronized on the instance; the HTTP layer is {@link ApiServer}.
 * errno values (strings): "0" success, "1" failure, "2" session expired, "11" account exists,
 * "12" account does not exist, "13" wrong verification code, "14" JSON error.
 */
final class ApiLogic {

    static final String OK = "0";
    static final String FAILURE = "1";
    static final String SESSION_EXPIRED = "2";
    static final String ACCOUNT_EXISTS = "11";
    static final String ACCOUNT_NOT_EXISTS = "12";
    static final String CODE_ERROR = "13";
    static final String JSON_ERROR = "14";

    /** A verification code stays valid this long. */
    static final long CODE_VALIDITY_MS = 30L * 60L * 1000L;

    /** Result of one request. */
    static final class Reply {
        final int status;
        final Map<String, Object> body = new LinkedHashMap<>();
        String setCookie;

        Reply(int status, String errno) {
            this.status = status;
            body.put("errno", errno);
        }

        Reply put(String key, Object value) {
            body.put(key, value);
            return this;
        }

        String errno() {
            return (String) body.get("errno");
        }
    }

    private static final class Code {
        final String code;
        final long issuedAt;

        Code(String code, long issuedAt) {
            this.code = code;
            this.issuedAt = issuedAt;
        }
    }

    private static final class Stamped {
        final Map<String, Object> fields;
        final int seq;

        Stamped(Map<String, Object> fields, int seq) {
            this.fields = fields;
            this.seq = seq;
        }
    }

    /** Per-account, per-sport ("run" / "bike") records and plan progress. */
    private static final class SportData {
        int recordSeq;
        final TreeMap<Integer, Stamped> records = new TreeMap<>();
        int progressSeq;
        final TreeMap<Integer, Stamped> progresses = new TreeMap<>();
    }

    private static final class Account {
        final String account;
        String password;
        int usertype;
        final Map<String, Object> userInfo = new LinkedHashMap<>();
        final Map<String, SportData> sports = new HashMap<>();
        final TreeMap<Integer, String> runFiles = new TreeMap<>();
        final List<Map<String, Object>> heartRates = new ArrayList<>();

        Account(String account, String password, int usertype) {
            this.account = account;
            this.password = password;
            this.usertype = usertype;
            userInfo.put("account", account);
            userInfo.put("nickname", "");
            userInfo.put("gender", 0);
            userInfo.put("age", 25);
            userInfo.put("height", 170);
            userInfo.put("weight", 60);
            userInfo.put("bind_mac", "");
        }

        SportData sport(String name) {
            SportData d = sports.get(name);
            if (d == null) {
                d = new SportData();
                sports.put(name, d);
            }
            return d;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();

    synchronized void reset() {
        accounts.clear();
        codes.clear();
        lastCodes.clear();
        sessions.clear();
    }

    synchronized String lastCodeFor(String account) {
        return lastCodes.get(account);
    }

    // ------------------------------------------------------------------ dispatch

    /**
     * @param path   normalised path (single slashes, trailing slash)
     * @param body   request body text (may be empty)
     * @param cookie all Cookie header values joined with "; " (may be null)
     */
    synchronized Reply handle(String path, String body, String cookie) {
        boolean isPublic = path.equals("/user/login/") || path.equals("/user/register/")
                || path.equals("/user/get_verification_key/") || path.equals("/user/reset_password/");
        if (!isPublic && !isKnown(path)) {
            return new Reply(404, FAILURE).put("error", "no such URL: " + path);
        }
        Account session = null;
        String token = sessionToken(cookie);
        if (!isPublic) {
            String name = token == null ? null : sessions.get(token);
            session = name == null ? null : accounts.get(name);
            if (session == null) {
                return new Reply(200, SESSION_EXPIRED);
            }
        }
        Map<String, Object> req;
        try {
            req = parseBody(body);
        } catch (Json.ParseException e) {
            return new Reply(200, JSON_ERROR).put("error", e.getMessage());
        }
        try {
            switch (path) {
                case "/user/get_verification_key/":
                    return getVerificationKey(req);
                case "/user/register/":
                    return register(req);
                case "/user/login/":
                    return login(req);
                case "/user/reset_password/":
                    return resetPassword(req);
                case "/user/get_user_info/":
                    return new Reply(200, OK).put("user_info", new LinkedHashMap<>(session.userInfo));
                case "/user/set_user_info/":
                    return setUserInfo(session, req);
                case "/oss/upload_run_data/":
                    return uploadRunData(session, req);
                case "/oss/download_run_data/":
                    return downloadRunData(session, req);
                case "/oss/upload_heart_rate/":
                    return uploadHeartRate(session, req);
                case "/oss/download_heart_rate/":
                    return new Reply(200, OK).put("heart_rates", new ArrayList<>(session.heartRates));
                default:
                    break;
            }
            String sport = path.startsWith("/bike/") ? "bike" : "run";
            String rest = path.substring(sport.length() + 1);
            switch (rest) {
                case "/record/":
                    return syncRecords(session.sport(sport), req);
                case "/get_plan_progress/":
                    return getPlanProgress(session.sport(sport), req);
                case "/set_plan_progress/":
                    return setPlanProgress(session.sport(sport), req);
                default:
                    return new Reply(404, FAILURE);
            }
        } catch (BadRequest e) {
            return new Reply(200, JSON_ERROR).put("error", e.getMessage());
        }
    }

    private static boolean isKnown(String path) {
        switch (path) {
            case "/user/get_user_info/":
            case "/user/set_user_info/":
            case "/oss/upload_run_data/":
            case "/oss/download_run_data/":
            case "/oss/upload_heart_rate/":
            case "/oss/download_heart_rate/":
            case "/run/record/":
            case "/run/get_plan_progress/":
            case "/run/set_plan_progress/":
            case "/bike/record/":
            case "/bike/get_plan_progress/":
            case "/bike/set_plan_progress/":
                return true;
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------ user

    private Reply getVerificationKey(Map<String, Object> req) throws BadRequest {
        String account = requireString(req, "username");
        int isRegister = intOf(req.get("is_register"), 1);
        boolean exists = accounts.containsKey(account);
        if (isRegister == 1 && exists) {
            return new Reply(200, ACCOUNT_EXISTS);
        }
        if (isRegister != 1 && !exists) {
            return new Reply(200, ACCOUNT_NOT_EXISTS);
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(account, new Code(code, System.currentTimeMillis()));
        lastCodes.put(account, code);
        System.out.println("verification code for " + account + ": " + code);
        System.out.flush();
        return new Reply(200, OK);
    }

    private boolean codeMatches(String account, String given) {
        Code c = codes.get(account);
        if (c == null || given == null) {
            return false;
        }
        if (System.currentTimeMillis() - c.issuedAt > CODE_VALIDITY_MS) {
            codes.remove(account);
            return false;
        }
        return c.code.equals(given.trim());
    }

    private Reply register(Map<String, Object> req) throws BadRequest {
        String account = requireString(req, "username");
        String password = requireString(req, "password");
        String code = stringOf(req.get("verification_key"));
        if (accounts.containsKey(account)) {
            return new Reply(200, ACCOUNT_EXISTS);
        }
        if (!codeMatches(account, code)) {
            return new Reply(200, CODE_ERROR);
        }
        if (password.isEmpty()) {
            return new Reply(200, FAILURE);
        }
        codes.remove(account);
        Account a = new Account(account, password, intOf(req.get("usertype"), 0));
        accounts.put(account, a);
        return newSession(a);
    }

    private Reply login(Map<String, Object> req) throws BadRequest {
        String account = requireString(req, "username");
        String password = stringOf(req.get("password"));
        Account a = accounts.get(account);
        if (a == null) {
            return new Reply(200, ACCOUNT_NOT_EXISTS);
        }
        if (!a.password.equals(password)) {
            return new Reply(200, FAILURE);
        }
        return newSession(a);
    }

    private Reply newSession(Account a) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        String token = sb.toString();
        sessions.put(token, a.account);
        Reply r = new Reply(200, OK);
        r.setCookie = "session=" + token + "; Path=/";
        return r;
    }

    private Reply resetPassword(Map<String, Object> req) throws BadRequest {
        String account = requireString(req, "username");
        String password = requireString(req, "new_password");
        String code = stringOf(req.get("verification_key"));
        Account a = accounts.get(account);
        if (a == null) {
            return new Reply(200, ACCOUNT_NOT_EXISTS);
        }
        if (!codeMatches(account, code)) {
            return new Reply(200, CODE_ERROR);
        }
        if (password.isEmpty()) {
            return new Reply(200, FAILURE);
        }
        codes.remove(account);
        a.password = password;
        return new Reply(200, OK);
    }

    @SuppressWarnings("unchecked")
    private Reply setUserInfo(Account a, Map<String, Object> req) throws BadRequest {
        Object info = req.get("user_info");
        Map<String, Object> src;
        if (info instanceof Map) {
            src = (Map<String, Object>) info;
        } else if (info instanceof String) {
            // tolerate a user_info sent as a JSON string
            try {
                Object parsed = Json.parse((String) info);
                if (!(parsed instanceof Map)) {
                    throw new BadRequest("user_info is not an object");
                }
                src = (Map<String, Object>) parsed;
            } catch (Json.ParseException e) {
                throw new BadRequest("user_info: " + e.getMessage());
            }
        } else {
            throw new BadRequest("user_info missing");
        }
        for (String key : new String[]{"nickname", "bind_mac"}) {
            if (src.containsKey(key)) {
                Object v = src.get(key);
                a.userInfo.put(key, v == Json.NULL ? "" : stringOf(v));
            }
        }
        for (String key : new String[]{"gender", "age", "height", "weight"}) {
            if (src.containsKey(key)) {
                a.userInfo.put(key, intOf(src.get(key), (Integer) a.userInfo.get(key)));
            }
        }
        a.userInfo.put("account", a.account);
        return new Reply(200, OK);
    }

    // ------------------------------------------------------------------ records

    @SuppressWarnings("unchecked")
    private Reply syncRecords(SportData d, Map<String, Object> req) throws BadRequest {
        int clientTime = clampSynTime(intOf(req.get("syn_time"), 0), d.recordSeq);
        Object recs = req.get("records");
        List<Object> list = recs == null || recs == Json.NULL ? new ArrayList<>() : asList(recs, "records");
        // validate everything first, then store (all or nothing)
        List<Map<String, Object>> incoming = new ArrayList<>();
        for (Object o : list) {
            if (!(o instanceof Map)) {
                throw new BadRequest("record is not an object");
            }
            Map<String, Object> r = (Map<String, Object>) o;
            if (!isNumeric(r.get("time"))) {
                throw new BadRequest("record without a numeric time");
            }
            Map<String, Object> rec = new LinkedHashMap<>();
            Object planName = r.get("plan_name");
            rec.put("plan_name", planName == null || planName == Json.NULL ? "" : stringOf(planName));
            rec.put("time", intOf(r.get("time"), 0));
            for (String key : new String[]{"duration", "distance", "heart_rate", "heat", "speed", "pace"}) {
                rec.put(key, intOf(r.get(key), 0));
            }
            incoming.add(rec);
        }
        List<Integer> sentTimes = new ArrayList<>();
        for (Map<String, Object> rec : incoming) {
            int time = (Integer) rec.get("time");
            d.recordSeq++;
            d.records.put(time, new Stamped(rec, d.recordSeq));
            sentTimes.add(time);
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Stamped> e : d.records.entrySet()) {
            if (e.getValue().seq > clientTime && !sentTimes.contains(e.getKey())) {
                out.add(new LinkedHashMap<>(e.getValue().fields));
            }
        }
        return new Reply(200, OK).put("syn_time", d.recordSeq).put("records", out);
    }

    // ------------------------------------------------------------------ plan progress

    private Reply getPlanProgress(SportData d, Map<String, Object> req) {
        int clientTime = clampSynTime(intOf(req.get("syn_time"), 0), d.progressSeq);
        List<Object> out = new ArrayList<>();
        for (Stamped s : d.progresses.values()) {
            if (s.seq > clientTime) {
                out.add(new LinkedHashMap<>(s.fields));
            }
        }
        return new Reply(200, OK).put("syn_time", d.progressSeq).put("plan_progresses", out);
    }

    @SuppressWarnings("unchecked")
    private Reply setPlanProgress(SportData d, Map<String, Object> req) throws BadRequest {
        Object pp = req.get("plan_progresses");
        List<Object> list = pp == null || pp == Json.NULL ? new ArrayList<>() : asList(pp, "plan_progresses");
        List<Map<String, Object>> incoming = new ArrayList<>();
        for (Object o : list) {
            if (!(o instanceof Map)) {
                throw new BadRequest("plan progress is not an object");
            }
            Map<String, Object> p = (Map<String, Object>) o;
            if (!isNumeric(p.get("plan_id"))) {
                throw new BadRequest("plan progress without a numeric plan_id");
            }
            incoming.add(p);
        }
        for (Map<String, Object> p : incoming) {
            int planId = intOf(p.get("plan_id"), 0);
            Stamped old = d.progresses.get(planId);
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("plan_id", planId);
            Object planName = p.get("plan_name");
            if (planName != null && planName != Json.NULL) {
                f.put("plan_name", stringOf(planName));
            } else {
                f.put("plan_name", old == null ? "" : old.fields.get("plan_name"));
            }
            f.put("last_run_time", intOf(p.get("last_run_time"), 0));
            f.put("progress", intOf(p.get("progress"), 0));
            f.put("progress_state", intOf(p.get("progress_state"), 0));
            d.progressSeq++;
            d.progresses.put(planId, new Stamped(f, d.progressSeq));
        }
        return new Reply(200, OK).put("syn_time", d.progressSeq);
    }

    // ------------------------------------------------------------------ storage (run files, heart rates)

    private Reply uploadRunData(Account a, Map<String, Object> req) throws BadRequest {
        if (!isNumeric(req.get("record_id"))) {
            throw new BadRequest("record_id missing");
        }
        Object content = req.get("content");
        String text;
        if (content instanceof String) {
            text = (String) content;
        } else if (content instanceof Map || content instanceof List) {
            text = Json.write(content);
        } else {
            throw new BadRequest("content missing");
        }
        a.runFiles.put(intOf(req.get("record_id"), 0), text);
        return new Reply(200, OK);
    }

    private Reply downloadRunData(Account a, Map<String, Object> req) throws BadRequest {
        if (!isNumeric(req.get("record_id"))) {
            throw new BadRequest("record_id missing");
        }
        String text = a.runFiles.get(intOf(req.get("record_id"), 0));
        if (text == null) {
            return new Reply(200, FAILURE);
        }
        return new Reply(200, OK).put("content", text);
    }

    /** The list sent is the account's whole heart-rate history: it replaces the stored one (like a stored file). */
    @SuppressWarnings("unchecked")
    private Reply uploadHeartRate(Account a, Map<String, Object> req) throws BadRequest {
        Object hr = req.get("heart_rates");
        if (hr == null || hr == Json.NULL) {
            throw new BadRequest("heart_rates missing");
        }
        TreeMap<Integer, Map<String, Object>> byTime = new TreeMap<>();
        for (Object o : asList(hr, "heart_rates")) {
            if (!(o instanceof Map)) {
                throw new BadRequest("heart rate is not an object");
            }
            Map<String, Object> m = (Map<String, Object>) o;
            if (!isNumeric(m.get("time"))) {
                throw new BadRequest("heart rate without a numeric time");
            }
            Map<String, Object> item = new LinkedHashMap<>();
            int time = intOf(m.get("time"), 0);
            item.put("time", time);
            item.put("heart_rate", intOf(m.get("heart_rate"), 0));
            byTime.put(time, item);
        }
        a.heartRates.clear();
        a.heartRates.addAll(byTime.values());
        return new Reply(200, OK);
    }

    // ------------------------------------------------------------------ helpers

    static final class BadRequest extends Exception {
        BadRequest(String message) {
            super(message);
        }
    }

    /** A client whose syn_time is ahead of the server (server restarted) gets everything again. */
    private static int clampSynTime(int clientTime, int serverTime) {
        return clientTime < 0 || clientTime > serverTime ? 0 : clientTime;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parseBody(String body) throws Json.ParseException {
        if (body == null || body.trim().isEmpty()) {
            return new LinkedHashMap<>();
        }
        Object v = Json.parse(body);
        if (!(v instanceof Map)) {
            throw new Json.ParseException("body is not a JSON object", 0);
        }
        return (Map<String, Object>) v;
    }

    private static String sessionToken(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split("[;,]")) {
            String p = part.trim();
            if (p.startsWith("session=")) {
                String t = p.substring("session=".length()).trim();
                if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) {
                    t = t.substring(1, t.length() - 1);
                }
                if (!t.isEmpty()) {
                    return t;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object v, String name) throws BadRequest {
        if (v instanceof List) {
            return (List<Object>) v;
        }
        if (v instanceof String) {
            // tolerate an array sent as a JSON string
            try {
                Object parsed = Json.parse((String) v);
                if (parsed instanceof List) {
                    return (List<Object>) parsed;
                }
            } catch (Json.ParseException e) {
                // fall through
            }
        }
        throw new BadRequest(name + " is not an array");
    }

    private static String requireString(Map<String, Object> req, String key) throws BadRequest {
        Object v = req.get(key);
        if (v == null || v == Json.NULL || v instanceof Map || v instanceof List) {
            throw new BadRequest(key + " missing");
        }
        String s = stringOf(v).trim();
        if (s.isEmpty() && !key.contains("password")) {
            throw new BadRequest(key + " empty");
        }
        return s;
    }

    private static String stringOf(Object v) {
        if (v == null || v == Json.NULL) {
            return null;
        }
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return String.valueOf(v);
    }

    private static boolean isNumeric(Object v) {
        if (v instanceof Number) {
            return true;
        }
        if (v instanceof String) {
            try {
                Double.parseDouble(((String) v).trim());
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    /** Any JSON number (or numeric string, or boolean) as an int in int range; fractions are truncated. */
    static int intOf(Object v, int def) {
        double d;
        if (v instanceof Long || v instanceof Integer) {
            long l = ((Number) v).longValue();
            return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, l));
        } else if (v instanceof Number) {
            d = ((Number) v).doubleValue();
        } else if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        } else if (v instanceof String) {
            try {
                d = Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        } else {
            return def;
        }
        if (Double.isNaN(d)) {
            return def;
        }
        return (int) d; // Java's cast truncates and saturates at the int range
    }
}
