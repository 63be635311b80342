// Stand-in for the app's backend, which cannot be had here: keeps users, tasks, tracks, reports
// and files in memory, seeded from /backend-data.json, and answers the app's paths on 127.0.0.1:8090.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import fi.iki.elonen.NanoHTTPD;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class BackendServer extends NanoHTTPD {
    private static BackendServer running;
    private final Path store;
    private Map<String, JSONObject> users;
    private Map<String, String> passwords;
    private List<JSONObject> tasks;
    private Map<String, String> joins;
    private List<JSONObject> tracks;
    private Map<String, JSONObject> reports;

    private BackendServer() throws Exception {
        super("127.0.0.1", 8090);
        store = Files.createTempDirectory("backend-files");
        reset();
    }

    public static synchronized BackendServer startOnce() throws Exception {
        if (running == null) {
            BackendServer s = new BackendServer();
            s.start(SOCKET_READ_TIMEOUT, true);
            running = s;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("backend on http://127.0.0.1:8090/");
        Thread.currentThread().join();
    }

    public synchronized void reset() {
        JSONObject seed = JSON.parseObject(new Scanner(BackendServer.class.getResourceAsStream("/backend-data.json"), "UTF-8").useDelimiter("\\A").next());
        users = new HashMap<>();
        passwords = new HashMap<>();
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            passwords.put(u.getString("strAccount"), (String) u.remove("strPasswd"));
            users.put(u.getString("strAccount"), u);
        }
        tasks = seed.getJSONArray("tasks").toJavaList(JSONObject.class);
        joins = new LinkedHashMap<>();
        tracks = new ArrayList<>();
        reports = new HashMap<>();
    }

    @Override
    public synchronized Response serve(IHTTPSession s) {
        Map<String, String> files = new HashMap<>();
        String ct = s.getHeaders().get("content-type");
        if (ct != null && !ct.contains("charset")) {
            s.getHeaders().put("content-type", ct + "; charset=UTF-8");
        }
        try {
            s.parseBody(files);
            Map<String, String> p = new HashMap<>();
            for (Map.Entry<String, List<String>> e : s.getParameters().entrySet()) {
                p.put(e.getKey(), e.getValue().get(0));
            }
            String body = files.remove("postData");
            if (body != null) {
                for (Map.Entry<String, Object> e : JSON.parseObject(body).entrySet()) {
                    p.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            Object data = handle(s.getUri(), p, files, s.getParameters());
            if (data == null) {
                return answer(Response.Status.NOT_FOUND, fail("没有该接口"));
            }
            return answer(Response.Status.OK, obj("resultCode", 0, "resultMsg", "", "resultData", data));
        } catch (IllegalStateException e) {
            return answer(Response.Status.OK, fail(e.getMessage()));
        } catch (Exception e) {
            return answer(Response.Status.OK, fail("请求有误：" + e));
        }
    }

    private Object handle(String path, Map<String, String> p, Map<String, String> files, Map<String, List<String>> names) throws Exception {
        String acc = p.get("strAccount");
        String key = acc + "/" + p.get("strTaskGuid");
        switch (path) {
            case "/android/user/login.do":
                if (!users.containsKey(acc) || !md5(passwords.get(acc)).equals(p.get("strPasswd"))) {
                    throw new IllegalStateException("账号或密码错误");
                }
                return obj("person", users.get(acc));
            case "/android/user/complementInfo.do":
                user(acc).put("strName", p.get("strName"));
                user(acc).put("strAddress", p.get("strAddress"));
                return obj();
            case "/android/user/modifyPasswd.do": {
                String a = p.get("strMobile");
                user(a);
                if (!md5(passwords.get(a)).equals(p.get("strOldPasswd"))) {
                    throw new IllegalStateException("原密码错误");
                }
                String pw = dec(dec(p.get("strPasswd")));
                if (!pw.equals(dec(dec(p.get("strRePasswd"))))) {
                    throw new IllegalStateException("两次输入的密码不一致");
                }
                passwords.put(a, pw);
                users.get(a).put("updatePwd", false);
                return obj();
            }
            case "/android/task/queryTaskList.do": {
                boolean joined = "1".equals(p.get("isJoin"));
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject t : tasks) {
                    String state = joins.get(acc + "/" + t.getString("strGuid"));
                    if ((state != null) == joined) {
                        JSONObject c = t.clone();
                        c.put("strTaskState", state);
                        list.add(c);
                    }
                }
                int size = num(p.get("intPageSize"), 20);
                int from = Math.min(list.size(), (num(p.get("intPageIndex"), 1) - 1) * size);
                return obj("data", list.subList(from, Math.min(list.size(), from + size)),
                        "total", joined ? tasks.size() - list.size() : list.size());
            }
            case "/android/task/joinTask.do":
                user(acc);
                task(p.get("strTaskGuid"));
                if (joins.containsKey(key)) {
                    throw new IllegalStateException("已参与该任务");
                }
                joins.put(key, "已签到");
                return obj();
            case "/android/task/updateTaskState.do":
                for (Map.Entry<String, String> e : joins.entrySet()) {
                    if (e.getKey().startsWith(acc + "/")) {
                        JSONObject t = newest(e.getKey());
                        e.setValue(t == null ? "已签到" : t.containsKey("end") ? "已巡逻" : "巡逻中");
                    }
                }
                return obj();
            case "/android/track/startTrack.do": {
                task(p.get("strTaskGuid"));
                JSONObject t = obj("strGuid", UUID.randomUUID().toString(), "key", key, "start", System.currentTimeMillis(), "data", new JSONArray());
                tracks.add(t);
                return obj("strTrackGuid", t.get("strGuid"));
            }
            case "/android/track/addTrackPoint.do": {
                JSONObject pt = new JSONObject(true);
                for (String k : new String[]{"strLatitude", "strLongitude", "strAddress", "strDuration", "strSpeed", "strDistance"}) {
                    pt.put(k, p.get(k));
                }
                track(p.get("strTrackGuid")).getJSONArray("data").add(pt);
                return obj();
            }
            case "/android/track/endTrack.do":
                track(p.get("strTrackGuid")).put("end", System.currentTimeMillis());
                return obj();
            case "/android/track/queryTrack.do": {
                JSONObject t = newest(key);
                if (t == null) {
                    throw new IllegalStateException("没有巡逻轨迹");
                }
                long end = t.containsKey("end") ? t.getLongValue("end") : System.currentTimeMillis();
                List<Object> pts = new ArrayList<>(t.getJSONArray("data"));
                Collections.reverse(pts);
                return obj("strGuid", t.get("strGuid"), "intPatrolTime", (end - t.getLongValue("start")) / 1000, "data", pts);
            }
            case "/android/form/queryFormFieldInfo.do": {
                String g = UUID.randomUUID().toString();
                reports.put(g, obj("strGuid", g, "strTypeGuid", p.get("strTypeGuid"), "strTaskGuid", p.get("strTaskGuid"), "strAccount", acc,
                        "strTitle", "", "strContent", "", "IMAGE", "", "VIDEO", "", "VOICE", "", "strFindPlace", "", "dtFindTime", "", "strReportPlace", ""));
                return obj("strGuid", g);
            }
            case "/android/infoInformation/queryInformation.do":
                return report(p.get("strGuid"));
            case "/android/infoInformation/updateInformation.do": {
                JSONObject r = report(p.get("strGuid"));
                for (String k : new String[]{"strTitle", "strContent", "strFindPlace", "dtFindTime", "strReportPlace"}) {
                    if (p.containsKey(k)) {
                        r.put(k, dec(p.get(k)));
                    }
                }
                if (p.containsKey("multimidea")) {
                    JSONObject m = JSON.parseObject(dec(p.get("multimidea")));
                    r.put("IMAGE", m.getString("media_image"));
                    r.put("VIDEO", m.getString("media_video"));
                    r.put("VOICE", m.getString("media_voice"));
                }
                return obj();
            }
            case "/android/file/upload.do": {
                JSONArray out = new JSONArray();
                List<String> keys = new ArrayList<>(files.keySet());
                Collections.sort(keys, new Comparator<String>() {
                    public int compare(String a, String b) {
                        return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
                    }
                });
                for (String k : keys) {
                    String name = Paths.get(names.get(k).get(0)).getFileName().toString();
                    Path dest = store.resolve(UUID.randomUUID() + "_" + name);
                    Files.copy(Paths.get(files.get(k)), dest);
                    out.add(obj("strFileName", name, "strFilePath", "upload/" + dest.getFileName()));
                }
                return out;
            }
            default:
                return null;
        }
    }

    private JSONObject user(String account) {
        return found(users.get(account), "账号不存在");
    }

    private JSONObject task(String guid) {
        return byGuid(tasks, guid, "任务不存在");
    }

    private JSONObject track(String guid) {
        return byGuid(tracks, guid, "轨迹不存在");
    }

    private static JSONObject byGuid(List<JSONObject> list, String guid, String msg) {
        for (JSONObject o : list) {
            if (o.getString("strGuid").equals(guid)) {
                return o;
            }
        }
        throw new IllegalStateException(msg);
    }

    private JSONObject newest(String key) {
        for (int i = tracks.size() - 1; i >= 0; i--) {
            if (tracks.get(i).getString("key").equals(key)) {
                return tracks.get(i);
            }
        }
        return null;
    }

    private JSONObject report(String guid) {
        return found(reports.get(guid), "信息不存在");
    }

    private static JSONObject found(JSONObject o, String msg) {
        if (o == null) {
            throw new IllegalStateException(msg);
        }
        return o;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject fail(String msg) {
        return obj("resultCode", 1, "resultMsg", msg);
    }

    private static Response answer(Response.Status status, Object o) {
        return newFixedLengthResponse(status, "application/json; charset=utf-8", JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect));
    }

    private static int num(String s, int def) {
        return s == null ? def : Integer.parseInt(s);
    }

    private static String dec(String s) throws Exception {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }
}
