/*
 * Serves the app's API methods from JSON data files read once at construction; users, bookings,
 * tokens, SMS codes, uploads and push records live only in memory, so every change is lost when
 * the process ends. call dispatches on the method name after resolving the caller from the
 * request's userId and token. Methods under User., Image. and Push. fail with E00012 when there is
 * no match, and all other methods run with or without a user. Failures are thrown as Fail,
 * carrying an error code and a message. Codes, pushes and uploads are only stored, and code,
 * pushes and upload read them back.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The 34 methods of the stub server: answers computed from the data files and the run's memory. */
final class Api {
    /** A failure answer: errCode and errMsg. */
    static final class Fail extends Exception {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final int PAGE = 10;
    private static final String[] CAR_KEYS = {"carId", "carNum", "province", "city", "brandId", "brandName", "childBrandId",
            "childBrandName", "modelId", "modelName", "pic", "transmission", "engineNum", "roomNum", "roadDistance", "roadTime"};
    private static final String[] USER_KEYS = {"userId", "account", "photo", "sex", "birth", "province", "city", "userIcon"};

    private final JsonObject mConfig, mWeather, mMaintain, mCars, mViolations, mContent, mShopData;
    private final List<JsonObject> mUsers = new ArrayList<>();       // user fields + password, cars, favorites
    private final List<JsonObject> mBookings = new ArrayList<>();    // appointments of all users
    private final Map<String, String> mTokens = new HashMap<>();     // token -> userId
    private final Map<String, String> mCodes = new ConcurrentHashMap<>();  // phone -> SMS code
    private final Map<String, byte[]> mUploads = new ConcurrentHashMap<>();
    private final List<String> mPushes = new ArrayList<>();           // what the shops were told
    private final Random mRandom = new Random();
    private int mNextUser, mNextCar, mNextBooking;
    boolean printCodes;

    Api(Path dir) {
        mConfig = load(dir, "config.json");
        mWeather = load(dir, "weather.json");
        mMaintain = load(dir, "maintain.json");
        mCars = load(dir, "cars.json");
        mViolations = load(dir, "violations.json");
        mContent = load(dir, "content.json");
        mShopData = load(dir, "shops.json");
        for (JsonObject u : list(load(dir, "users.json").getAsJsonArray("users"))) {
            JsonArray seeds = u.remove("appointments").getAsJsonArray();
            mUsers.add(u);
            // Each seeded user's token from users.json is registered as already logged in. It is
            // then removed from the user object, so userMsg and stored never echo it.
            mTokens.put(s(u, "token"), s(u, "userId"));
            u.remove("token");
            mNextUser = Math.max(mNextUser, Integer.parseInt(s(u, "userId")));
            for (JsonObject car : list(u.getAsJsonArray("cars"))) mNextCar = Math.max(mNextCar, Integer.parseInt(s(car, "carId")));
            for (JsonObject b : list(seeds)) {
                // A seed booking with no fixed date is placed relative to the day the server
                // starts: day 2 becomes the day after tomorrow.
                String date = b.has("date") ? s(b, "date") : LocalDate.now().plusDays(b.get("day").getAsInt()).toString();
                JsonObject shop = shops().stream().filter(x -> s(x, "shopId").equals(s(b, "shopId"))).findFirst().get();
                book(u, shop, s(b, "type"), date, b.get("slot").getAsInt(), b.get("pos").getAsInt(),
                        s(b, "serviceName"), s(b, "price"), s(b, "goodsName"), s(b, "projectId"), "");
            }
        }
    }

    private static JsonObject load(Path dir, String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    String code(String phone) {
        return mCodes.get(phone);
    }

    String stored(String phone) {
        JsonObject u = account(phone);
        return u == null ? null : u.toString();
    }

    byte[] upload(String name) {
        return mUploads.get(name);
    }

    synchronized List<String> pushes() {
        return new ArrayList<>(mPushes);
    }

    /** The page of a tip article (articleN.html), or null. */
    byte[] article(String name) {
        for (JsonObject a : list(mContent.getAsJsonArray("articleList"))) {
            if (s(a, "url").endsWith("/" + name)) {
                return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + s(a, "title") + "</title></head>\n<body><h3>"
                        + s(a, "title") + "</h3><p>" + s(a, "time") + "</p><p>" + s(a, "text") + "</p></body></html>\n")
                        .getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Runs method m with the request p; base is the server URL the app used (for page links). */
    JsonObject call(String m, JsonObject p, byte[] img, String base) throws Fail {
        JsonObject me = user(p);
        if ((m.startsWith("User.") || m.startsWith("Image.") || m.startsWith("Push.")) && me == null) {
            throw new Fail("E00012", "身份验证失败请重新登陆");
        }
        switch (m) {
            case "Update.config": {
                JsonArray cities = new JsonArray();
                for (JsonObject c : list(mConfig.getAsJsonArray("cities"))) cities.add(s(c, "name"));
                return obj("openCity", obj("version", s(mConfig, "version"), "cities", cities));
            }
            case "Login.code": {
                String phone = s(p, "account");
                if (!phone.matches("1\\d{10}")) throw new Fail("E00020", "请输入正确的手机号码");
                String code = String.format(Locale.ROOT, "%06d", mRandom.nextInt(1000000));
                mCodes.put(phone, code);
                // No text message is sent. The six-digit code is only kept in mCodes, read back
                // through code(), and printed to standard output when printCodes is set.
                if (printCodes) System.out.println("SMS code for " + phone + ": " + code);
                return new JsonObject();
            }
            case "Login.regist": {
                String phone = s(p, "account");
                if (account(phone) != null) throw new Fail("E00022", "该手机号码已注册");
                checkCode(phone, s(p, "code"));
                if (s(p, "password").isEmpty()) throw new Fail("E00020", "密码不能为空");
                JsonObject u = obj("userId", String.valueOf(++mNextUser), "account", phone, "password", s(p, "password"),
                        "photo", "", "sex", "", "birth", "", "province", "", "city", "", "userIcon", "", "shopId", s(p, "shopId"),
                        "cars", new JsonArray(), "favorites", new JsonArray());
                mUsers.add(u);
                mCodes.remove(phone);
                return userMsg(u);
            }
            case "Login.login": {
                JsonObject u = account(s(p, "account"));
                if (u == null || !s(u, "password").equals(s(p, "password"))) throw new Fail("E00021", "账号或密码错误");
                return obj("userMsg", userMsg(u), "carList", u.getAsJsonArray("cars").deepCopy());
            }
            case "Login.editPassword": {
                JsonObject u = account(s(p, "account"));
                if (u == null) throw new Fail("E00023", "该手机号码未注册");
                checkCode(s(p, "account"), s(p, "code"));
                if (s(p, "password").isEmpty()) throw new Fail("E00020", "密码不能为空");
                u.addProperty("password", s(p, "password"));
                mCodes.remove(s(p, "account"));
                return new JsonObject();
            }
            case "User.setClientInfo":
                me.addProperty("appDeviceToken", s(p, "appDeviceToken"));
                me.addProperty("appChannel", s(p, "appChannel"));
                return new JsonObject();
            case "User.setUserInformation":
                for (String k : new String[] {"photo", "sex", "birth", "province", "city", "userIcon"}) {
                    if (p.has(k)) me.addProperty(k, s(p, k));
                }
                return new JsonObject();
            case "Image.upload": {
                if (img == null || img.length == 0) throw new Fail("E00001", "没有收到图片");
                String name = "upload" + (mUploads.size() + 1) + ".jpg";
                // The bytes stay in memory under a sequential name: upload1.jpg, then upload2.jpg,
                // and so on. That bare name, not a URL, becomes the user's photo.
                mUploads.put(name, img);
                me.addProperty("photo", name);
                return obj("url", name);
            }
            case "User.setCar": {
                JsonObject car = car(me, s(p, "carId"));
                if (car == null) {
                    car = obj("carId", String.valueOf(++mNextCar));
                    me.getAsJsonArray("cars").add(car);
                }
                for (String k : CAR_KEYS) {
                    if (p.has(k) && !k.equals("carId")) car.addProperty(k, s(p, k));
                }
                return obj("carId", s(car, "carId"));
            }
            case "User.deleteCar":
                if (s(p, "carId").isEmpty()) throw new Fail("E00001", "请求参数错误");
                me.getAsJsonArray("cars").remove(car(me, s(p, "carId")));
                return new JsonObject();
            case "User.getFavoriteList": {
                JsonArray rows = new JsonArray();
                for (JsonElement id : me.getAsJsonArray("favorites")) {
                    rows.add(pick(shop(id.getAsString()), "shopId", "name", "address", "pic", "rank"));
                }
                return obj("shopList", rows);
            }
            case "User.setFavoriteInfo": {
                JsonArray favorites = me.getAsJsonArray("favorites");
                JsonElement id = shop(s(p, "shopId")).get("shopId");
                favorites.remove(id);
                if ("1".equals(s(p, "isFavorite"))) favorites.add(id);
                return new JsonObject();
            }
            case "User.getCarIllegalList": {
                if (s(p, "carNum").isEmpty()) throw new Fail("E00001", "请填写车牌号");
                JsonArray rows = mViolations.getAsJsonArray(s(p, "carNum"));
                return rows == null || rows.size() == 0 ? obj("msg", "恭喜，您的车辆暂无违章记录") : obj("data", rows.deepCopy());
            }
            case "User.getAppointmentList": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject b : mBookings) {
                    if (s(b, "userId").equals(s(me, "userId"))) {
                        rows.add(pick(b, "bookingId", "shopId", "shopName", "date", "time", "serviceType", "serviceName", "price", "goodsName"));
                    }
                }
                rows.sort(Comparator.comparing((JsonObject b) -> s(b, "date") + s(b, "time")).reversed());
                return obj("appointmentList", page(rows, s(p, "page")));
            }
            case "User.addAppointment":
                return addAppointment(me, p);
            case "User.cancelAppointment":
                mBookings.remove(booking(me, "positionId", s(p, "positionId")));
                return new JsonObject();
            case "User.deleteAppointment":
                mBookings.remove(booking(me, "bookingId", s(p, "bookingId")));
                return new JsonObject();
            case "Push.pushAppointment":
                // Nothing reaches a shop. The positionId and type are appended to mPushes for
                // pushes() to return, and are echoed back to the caller.
                mPushes.add(s(p, "positionId") + " " + s(p, "type"));
                return obj("positionId", s(p, "positionId"), "type", s(p, "type"));
            case "Shop.getAppointmentList":
                return appointmentGrid(shop(s(p, "shopId")), s(p, "type").isEmpty() ? "1" : s(p, "type"), s(p, "date"));
            case "Shop.getShopList":
                return obj("shopList", shopList(p, me, "assort"));
            case "Maintain.getMaintainShopList":
                return obj("shopList", shopList(p, me, "area"));
            case "Shop.getShopMapList":
            case "Maintain.getMaintainShopMapList":
                return obj("shopList", mapList(p));
            case "Shop.getShopInformation": {
                JsonObject shop = shop(s(p, "shopId"));
                JsonObject msg = pick(shop, "name", "intro", "contactTel", "contactManager", "province", "city", "area", "address",
                        "parkingNum", "timeStart", "timeEnd", "pic", "latitude", "longitude", "provideService", "rank", "staffList");
                JsonArray imgs = new JsonArray();
                for (JsonElement pic : shop.getAsJsonArray("imgList")) imgs.add(obj("pic", pic.getAsString()));
                msg.add("imgList", imgs);
                // Every shop is reported as bookable, whatever its data says.
                msg.addProperty("isBooking", "1");
                msg.addProperty("isFavorite", me != null && me.getAsJsonArray("favorites").contains(shop.get("shopId")) ? "1" : "0");
                return obj("shopMsg", msg);
            }
            case "Shop.getShopServiceList": {
                JsonArray rows = new JsonArray();
                for (JsonObject sv : list(shop(s(p, "shopId")).getAsJsonArray("services"))) {
                    if (s(sv, "type").equals(s(p, "type"))) rows.add(pick(sv, "projectId", "name", "price", "discount"));
                }
                return obj("projectList", rows);
            }
            case "Maintain.getMaintainKmList": {
                JsonArray km = new JsonArray();
                JsonObject model = model(s(p, "modelId"));
                int every = model != null && model.has("every") ? model.get("every").getAsInt() : 0;
                for (int k = every; every > 0 && k <= mMaintain.get("maxKm").getAsInt(); k += every) km.add(String.valueOf(k));
                return obj("kmList", km);
            }
            case "Maintain.getMaintainProjectList": {
                if ("0".equals(s(p, "shopId"))) return table(null, p);
                JsonObject shop = shop(s(p, "shopId"));
                if (!offers(shop, "2")) throw new Fail("E00030", "该门店不提供保养服务");
                return table(shop, p);
            }
            case "Car.getCarTypeList":
                return obj("brandList", carTypes(s(p, "brandId")));
            case "Rank.getShopList": {
                JsonArray rows = new JsonArray();
                List<JsonObject> shops = new ArrayList<>(shops());
                shops.sort(Comparator.comparing((JsonObject x) -> s(x, "rank")).reversed());
                for (JsonObject shop : shops) {
                    if (s(shop, "city").equals(s(p, "city")) && s(shop, "rank").matches("30|20")) {
                        rows.add(pick(shop, "shopId", "pic", "name", "address", "rank"));
                    }
                }
                return obj("shopList", rows);
            }
            case "Ad.getBannerList": {
                JsonArray rows = new JsonArray();
                for (JsonObject b : list(mContent.getAsJsonArray("bannerList"))) {
                    JsonObject row = b.deepCopy();
                    if (s(b, "idurl").startsWith("/")) row.addProperty("idurl", base + s(b, "idurl"));
                    rows.add(row);
                }
                return obj("bannerList", rows);
            }
            case "Tips.getArticleList": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject a : list(mContent.getAsJsonArray("articleList"))) {
                    JsonObject row = pick(a, "title", "pic", "time");
                    row.addProperty("url", base + s(a, "url"));
                    rows.add(row);
                }
                return obj("articleList", page(rows, s(p, "page")));
            }
            case "Drive.getDriveList":
                return obj("driveList", mContent.getAsJsonArray("driveList").deepCopy());
            case "Insurance.getInsuranceList":
                return obj("insuranceList", mContent.getAsJsonArray("insuranceList").deepCopy());
            case "Weather.getWeatherInfo": {
                JsonObject w = mWeather.getAsJsonObject(s(p, "city"));
                if (w == null) throw new Fail("E00050", "暂无" + s(p, "city") + "的天气信息");
                JsonObject result = w.deepCopy();
                LocalDate day = LocalDate.now();
                for (JsonObject d : list(result.getAsJsonArray("weather_data"))) {
                    String week = "周" + "一二三四五六日".charAt(day.getDayOfWeek().getValue() - 1);
                    // The weather dates are made up from today's date rather than taken from the
                    // data. The first entry gets today's weekday plus month and day, and each
                    // later entry gets only the weekday of the following days.
                    d.addProperty("date", day.equals(LocalDate.now()) ? week + " " + day.format(DateTimeFormatter.ofPattern("MM月dd日")) : week);
                    day = day.plusDays(1);
                }
                JsonArray results = new JsonArray();
                results.add(result);
                return obj("results", results);
            }
            default:
                throw new Fail("E00002", "未知的请求方法");
        }
    }

    // ---- users

    /** The user whose userId and token the request carries, or null (anonymous). */
    private JsonObject user(JsonObject p) {
        String id = s(p, "userId");
        if (!id.equals(mTokens.get(s(p, "token")))) return null;
        return mUsers.stream().filter(u -> s(u, "userId").equals(id)).findFirst().orElse(null);
    }

    private JsonObject account(String phone) {
        return mUsers.stream().filter(u -> s(u, "account").equals(phone)).findFirst().orElse(null);
    }

    private void checkCode(String phone, String code) throws Fail {
        if (code.isEmpty() || !code.equals(mCodes.get(phone))) throw new Fail("E00024", "验证码错误");
    }

    /** UserData with a fresh token. */
    private JsonObject userMsg(JsonObject u) {
        JsonObject msg = pick(u, USER_KEYS);
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, s(u, "userId"));
        msg.addProperty("token", token);
        return msg;
    }

    private JsonObject car(JsonObject me, String carId) throws Fail {
        if (carId.isEmpty()) return null;
        for (JsonObject car : list(me.getAsJsonArray("cars"))) {
            if (s(car, "carId").equals(carId)) return car;
        }
        throw new Fail("E00030", "没有找到该车辆");
    }

    // ---- appointments

    private JsonObject booking(JsonObject me, String key, String value) throws Fail {
        for (JsonObject b : mBookings) {
            if (s(b, "userId").equals(s(me, "userId")) && !value.isEmpty() && s(b, key).equals(value)) return b;
        }
        throw new Fail("E00030", "没有找到该预约");
    }

    /** The bookable dates: the next days from tomorrow, yyyy-MM-dd. */
    private List<String> dates() {
        List<String> dates = new ArrayList<>();
        for (int i = 1; i <= mShopData.get("days").getAsInt(); i++) dates.add(LocalDate.now().plusDays(i).toString());
        return dates;
    }

    /** positionId = shopId-type-yyyyMMdd-slot-position: unique per shop, service type and date. */
    private static String positionId(JsonObject shop, String type, String date, int slot, int pos) {
        return s(shop, "shopId") + "-" + type + "-" + date.replace("-", "") + "-" + slot + "-" + pos;
    }

    private JsonObject taken(String positionId) {
        return mBookings.stream().filter(b -> s(b, "positionId").equals(positionId)).findFirst().orElse(null);
    }

    private JsonObject appointmentGrid(JsonObject shop, String type, String date) {
        JsonArray dateList = new JsonArray();
        JsonObject bookingList = new JsonObject();
        List<String> dates = dates();
        for (String d : dates) dateList.add(d);
        for (String d : date.isEmpty() ? dates : List.of(date)) {
            JsonArray rows = new JsonArray();
            List<JsonObject> slots = list(mShopData.getAsJsonArray("slots"));
            for (int i = 0; i < slots.size(); i++) {
                JsonObject slot = slots.get(i);
                int positions = slot.get("positions").getAsInt(), open = positions - slot.get("off").getAsInt();
                JsonArray detail = new JsonArray();
                for (int j = 0; j < positions; j++) {
                    String id = positionId(shop, type, d, i, j);
                    JsonObject b = taken(id);
                    String status = b != null ? "1" : j < open && dates.contains(d) ? "0" : "2";
                    detail.add(obj("positionId", id, "status", status, "userId", b != null ? s(b, "userId") : ""));
                }
                rows.add(obj("timeStart", s(slot, "timeStart"), "timeEnd", s(slot, "timeEnd"), "detailList", detail));
            }
            bookingList.add(d, rows);
        }
        return obj("dateList", dateList, "bookingList", bookingList);
    }

    private JsonObject addAppointment(JsonObject me, JsonObject p) throws Fail {
        String[] pos = s(p, "positionId").split("-");
        JsonObject shop = null;
        String date = "";
        int slot = -1, place = -1;
        if (pos.length == 5 && pos[2].matches("\\d{8}") && pos[3].matches("\\d+") && pos[4].matches("\\d+")) {
            shop = shops().stream().filter(x -> s(x, "shopId").equals(pos[0])).findFirst().orElse(null);
            date = pos[2].substring(0, 4) + "-" + pos[2].substring(4, 6) + "-" + pos[2].substring(6);
            slot = Integer.parseInt(pos[3]);
            place = Integer.parseInt(pos[4]);
        }
        JsonArray slots = mShopData.getAsJsonArray("slots");
        if (shop == null || !dates().contains(date) || slot >= slots.size()
                || place >= slots.get(slot).getAsJsonObject().get("positions").getAsInt() - slots.get(slot).getAsJsonObject().get("off").getAsInt()) {
            throw new Fail("E00041", "该时段不可预约");
        }
        for (JsonObject b : mBookings) {
            if (s(b, "userId").equals(s(me, "userId")) && s(b, "date").equals(date)) throw new Fail("E00040", "今天已经预约过了");
        }
        if (taken(s(p, "positionId")) != null) throw new Fail("E00041", "该时段已被预约");
        String name = s(p, "proName"), price = s(p, "proPrice");
        for (JsonObject sv : list(shop.getAsJsonArray("services"))) {
            if (name.isEmpty() && s(sv, "projectId").equals(s(p, "projectId"))) {
                name = s(sv, "name");
                price = s(sv, "discount");
            }
        }
        String[] ids = s(p, "projectId").split("#", -1), prices = price.split("#", -1);
        for (int i = 0; i < ids.length && i < prices.length; i++) {
            if ("42".equals(ids[i])) prices[i] = s(shop, "workPrice"); // the labour line costs the shop's work price
        }
        price = String.join("#", prices);
        if (!price.matches("\\d+(#\\d+)*")) price = "0";
        String goods = s(p, "goodsName").isEmpty() ? "0" : s(p, "goodsName");
        return obj("bookingId", s(book(me, shop, pos[1], date, slot, place, name, price, goods, s(p, "projectId"), s(p, "carId")), "bookingId"));
    }

    private JsonObject book(JsonObject u, JsonObject shop, String type, String date, int slot, int pos,
                            String name, String price, String goods, String projectId, String carId) {
        String time = s(mShopData.getAsJsonArray("slots").get(slot).getAsJsonObject(), "timeStart");
        String serviceType = "1".equals(type) ? "洗车" : "2".equals(type) ? "保养" : "4".equals(type) ? "美容" : "维修";
        JsonObject b = obj("bookingId", String.valueOf(++mNextBooking), "userId", s(u, "userId"), "shopId", s(shop, "shopId"),
                "shopName", s(shop, "name"), "date", date, "time", time, "positionId", positionId(shop, type, date, slot, pos),
                "type", type, "serviceType", serviceType, "serviceName", name, "price", price, "goodsName", goods,
                "projectId", projectId, "carId", carId);
        mBookings.add(b);
        return b;
    }

    // ---- shops

    private List<JsonObject> shops() {
        return list(mShopData.getAsJsonArray("shops"));
    }

    private JsonObject shop(String id) throws Fail {
        for (JsonObject shop : shops()) {
            if (s(shop, "shopId").equals(id)) return shop;
        }
        throw new Fail("E00030", "没有找到该门店");
    }

    private static boolean offers(JsonObject shop, String type) {
        return !type.isEmpty() && s(shop, "provideService").contains(type);
    }

    /** The sent latitude/longitude, else the centre of the city (else of the first city). */
    private double[] location(JsonObject p) {
        try {
            return new double[] {Double.parseDouble(s(p, "latitude")), Double.parseDouble(s(p, "longitude"))};
        } catch (NumberFormatException e) {
            List<JsonObject> cities = list(mConfig.getAsJsonArray("cities"));
            JsonObject c = cities.stream().filter(x -> s(x, "name").equals(s(p, "city"))).findFirst().orElse(cities.get(0));
            return new double[] {c.get("latitude").getAsDouble(), c.get("longitude").getAsDouble()};
        }
    }

    /** Great-circle distance in km. */
    private static double km(double[] at, JsonObject shop) {
        double la1 = Math.toRadians(at[0]), la2 = Math.toRadians(Double.parseDouble(s(shop, "latitude")));
        double dLa = la2 - la1, dLo = Math.toRadians(Double.parseDouble(s(shop, "longitude")) - at[1]);
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    /** A CleanCarListBean row: price = old price, discount = current price (cheapest service, or the maintenance total). */
    private JsonObject row(JsonObject shop, String type, double[] at, JsonObject p) {
        JsonObject row = pick(shop, "shopId", "name", "address", "pic", "rank", "latitude", "longitude");
        int price = 0, discount = 0;
        if ("2".equals(type)) {
            try {
                price = total(table(null, p), "discount");
                discount = total(table(shop, p), "discount");
            } catch (Fail f) {
                price = mMaintain.get("workPrice4s").getAsInt();
                discount = shop.get("workPrice").getAsInt();
            }
        } else {
            for (JsonObject sv : list(shop.getAsJsonArray("services"))) {
                int d = sv.get("discount").getAsInt();
                if (s(sv, "type").equals(type) && (price == 0 || d < discount)) {
                    price = sv.get("price").getAsInt();
                    discount = d;
                }
            }
        }
        row.addProperty("price", String.valueOf(price));
        row.addProperty("discount", String.valueOf(discount));
        row.addProperty("distance", String.format(Locale.ROOT, "%.1f", km(at, shop)));
        return row;
    }

    /** Shop.getShopList / Maintain.getMaintainShopList: the city's shops of the type, filtered, sorted, paged. */
    private JsonArray shopList(JsonObject p, JsonObject me, String filterKey) {
        String type = s(p, "type"), filter = s(p, filterKey);
        double[] at = location(p);
        List<String> visited = new ArrayList<>();
        for (JsonObject b : mBookings) {
            if (me != null && s(b, "userId").equals(s(me, "userId"))) visited.add(s(b, "shopId"));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject shop : shops()) {
            boolean keep = "1".equals(filter) ? visited.contains(s(shop, "shopId"))
                    : !"2".equals(filter) || me != null && me.getAsJsonArray("favorites").contains(shop.get("shopId"));
            if (keep && offers(shop, type) && s(shop, "city").equals(s(p, "city"))) rows.add(row(shop, type, at, p));
        }
        Comparator<JsonObject> byKm = Comparator.comparingDouble(r -> Double.parseDouble(s(r, "distance")));
        rows.sort("2".equals(s(p, "sort")) ? Comparator.comparingInt((JsonObject r) -> Integer.parseInt(s(r, "discount"))).thenComparing(byKm) : byKm);
        return page(rows, s(p, "page"));
    }

    /** The map lists: shops of the type within 30 km of the sent centre, nearest first; "price" is the shop's current price. */
    private JsonArray mapList(JsonObject p) {
        double[] at = location(p);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject shop : shops()) {
            if (offers(shop, s(p, "type")) && km(at, shop) <= 30) {
                JsonObject row = row(shop, s(p, "type"), at, p);
                row.add("price", row.get("discount"));
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingDouble(r -> Double.parseDouble(s(r, "distance"))));
        return page(rows, "0");
    }

    // ---- maintenance and cars

    private JsonObject model(String modelId) {
        for (JsonObject b : list(mCars.getAsJsonArray("brands"))) {
            for (JsonObject series : list(b.getAsJsonArray("series"))) {
                for (JsonObject model : list(series.getAsJsonArray("models"))) {
                    if (s(model, "id").equals(modelId)) return model;
                }
            }
        }
        return null;
    }

    /**
     * HealthItemData for the car and km: the projects due (',' per project, '#' per goods option) with the
     * shop's goods and prices, or for shop null the 4S reference prices plus the "bear" (recommended) block.
     */
    private JsonObject table(JsonObject shop, JsonObject p) throws Fail {
        JsonObject model = model(s(p, "modelId"));
        if (model == null || !model.has("every")) throw new Fail("E00031", "暂未收录该车型的保养数据");
        int km = s(p, "km").matches("\\d{1,6}") ? Integer.parseInt(s(p, "km")) : 0;
        if (km <= 0 || km % model.get("every").getAsInt() != 0 || km > mMaintain.get("maxKm").getAsInt()) {
            throw new Fail("E00031", "暂无该里程的保养项目");
        }
        String[] keys = {"projectId", "projectName", "goodsBrandId", "goodsBrandName", "goodsId", "goodsName", "goodsNum", "price", "discount"};
        Map<String, List<String>> cols = new LinkedHashMap<>();
        for (String k : keys) cols.put(k, new ArrayList<>());
        List<String> bearId = new ArrayList<>(), bearName = new ArrayList<>();
        for (JsonObject pr : list(mMaintain.getAsJsonArray("projects"))) {
            if (km % pr.get("km4s").getAsInt() != 0 || pr.has("auto") && !"1".equals(s(p, "transmission"))) continue;
            List<String[]> goods = new ArrayList<>();
            if (shop == null) {
                String p4s = s(pr, "price4s");
                goods.add(new String[] {"0", "原厂", "0", "原厂" + s(pr, "projectName"), p4s, p4s});
            } else {
                for (JsonObject g : list(pr.getAsJsonArray("goods"))) {
                    int price = g.get("price").getAsInt();
                    goods.add(new String[] {s(g, "goodsBrandId"), s(g, "goodsBrandName"), s(g, "goodsId"), s(g, "goodsName"),
                            String.valueOf(price), String.valueOf(price * shop.get("rate").getAsInt() / 100)});
                }
            }
            cols.get("projectId").add(s(pr, "projectId"));
            cols.get("projectName").add(s(pr, "projectName"));
            cols.get("goodsNum").add(s(pr, "goodsNum"));
            String[] multi = {"goodsBrandId", "goodsBrandName", "goodsId", "goodsName", "price", "discount"};
            for (int i = 0; i < multi.length; i++) {
                List<String> options = new ArrayList<>();
                for (String[] g : goods) options.add(g[i]);
                cols.get(multi[i]).add(String.join("#", options));
            }
            if (km % pr.get("kmBear").getAsInt() == 0) {
                bearId.add(s(pr, "projectId"));
                bearName.add(s(pr, "projectName"));
            }
        }
        JsonObject data = new JsonObject();
        cols.forEach((k, v) -> data.addProperty(k, String.join(",", v)));
        data.addProperty("workPrice", shop == null ? s(mMaintain, "workPrice4s") : s(shop, "workPrice"));
        if (shop == null) data.add("bear", obj("projectId", String.join(",", bearId), "projectName", String.join(",", bearName)));
        return data;
    }

    /** The sum of the first goods option of each project plus the work price. */
    private static int total(JsonObject table, String key) {
        int sum = Integer.parseInt(s(table, "workPrice"));
        for (String project : s(table, key).split(",")) sum += Integer.parseInt(project.split("#")[0]);
        return sum;
    }

    /** Car.getCarTypeList: no brandId = brands by letter; a brand id = its series by maker; a series id = its models by year. */
    private JsonArray carTypes(String id) throws Fail {
        Map<String, JsonArray> groups = new TreeMap<>();
        for (JsonObject b : list(mCars.getAsJsonArray("brands"))) {
            if (id.isEmpty()) groups.computeIfAbsent(s(b, "letter"), k -> new JsonArray()).add(obj("id", s(b, "id"), "name", s(b, "name"), "logo", s(b, "logo")));
            for (JsonObject series : list(b.getAsJsonArray("series"))) {
                if (s(b, "id").equals(id)) {
                    groups.computeIfAbsent(s(series, "maker"), k -> new JsonArray()).add(obj("id", s(series, "id"), "name", s(series, "name"), "logo", s(b, "logo")));
                }
                for (JsonObject model : list(series.getAsJsonArray("models"))) {
                    if (s(series, "id").equals(id)) {
                        groups.computeIfAbsent(s(model, "year"), k -> new JsonArray()).add(obj("id", s(model, "id"), "name", s(model, "name"), "logo", s(b, "logo")));
                    }
                }
            }
        }
        if (groups.isEmpty()) throw new Fail("E00030", "没有找到该品牌");
        JsonArray out = new JsonArray();
        groups.forEach((title, items) -> out.add(obj("title", title, "item", items)));
        return out;
    }

    // ---- JSON helpers

    /** A string value ("" when absent or null). */
    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** An object from key, value pairs (JsonElement values kept, others as strings). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof JsonElement) o.add((String) kv[i], (JsonElement) kv[i + 1]);
            else o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return o;
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (src.has(k)) o.add(k, src.get(k).deepCopy());
        }
        return o;
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    /** Page n (1-based) of 10 rows; "0" = all rows; past the end an empty array. */
    private static JsonArray page(List<JsonObject> rows, String page) {
        int n = page.matches("\\d{1,4}") ? Integer.parseInt(page) : 1;
        JsonArray out = new JsonArray();
        for (int i = n == 0 ? 0 : (n - 1) * PAGE; i < rows.size() && (n == 0 || i < n * PAGE); i++) out.add(rows.get(i));
        return out;
    }
}
