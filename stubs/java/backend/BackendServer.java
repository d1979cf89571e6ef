// Stand-in for the app's backend server (the API under /actions/oneapi/ and the JSON files served
// beside it), which can't be had here. Plain JDK HTTP server on a loopback port; its data starts from
// backend-data.json and firebase-data.json on the class path and lives in memory.
package backend;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    private static final String PREFIX = "/actions/oneapi/";
    private static final int ITEMS_PER_PAGE = 10;
    private static final int REVIEW_DAYS = 7;
    private static final ZoneId ZONE = ZoneId.of("Asia/Riyadh");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    // status code, orderStatusId, orderStatusName
    private static final String[][] STATUSES = {
            {"orderReceived", "7", "تم استلام الطلب"},
            {"beingPrepared", "1", "قيد التحضير"},
            {"onTheWay", "2", "في الطريق"},
            {"mealReceivedByClient", "3", "تم التوصيل"},
            {"cancelledOrder", "6", "ملغي"}};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final HttpServer server;
    private final JsonObject data;
    private final JsonObject fireDb;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> carts = new HashMap<>();
    // purchasable (option) id -> {restaurant, product, option}
    private final Map<String, JsonObject[]> options = new HashMap<>();
    private int nextUserId, nextAddressId, nextOrderId;

    private BackendServer(int port) throws IOException {
        data = load("/backend-data.json");
        JsonObject fire = load("/firebase-data.json");
        fireDb = new JsonObject();
        fireDb.addProperty("success", true);
        JsonArray ads = new JsonArray();
        for (Map.Entry<String, JsonElement> ad : fire.getAsJsonObject("ads").entrySet())
            ads.add(ad.getValue());
        fireDb.add("ads", ads);
        fireDb.add("restaurantsVersions", fire.get("restaurantsVersions"));
        fireDb.add("settings", fire.get("settings"));

        LocalDateTime now = now();
        for (JsonObject order : list("orders")) {
            order.addProperty("dateOrdered", now.minusDays(order.remove("daysAgo").getAsInt()).format(DATE_TIME));
            order.add("address", orderAddress(find(list("addresses"), "id", s(order, "addressId"))));
            int subtotal = 0;
            for (JsonElement item : order.getAsJsonArray("items"))
                subtotal += n(item.getAsJsonObject(), "price") * n(item.getAsJsonObject(), "qty");
            order.addProperty("itemSubtotal", subtotal);
            order.addProperty("totalPrice", subtotal + n(order, "baseShippingCost") - n(order, "totalDiscount"));
            nextOrderId = Math.max(nextOrderId, n(order, "id") + 1);
        }
        for (JsonObject transaction : list("transactions"))
            transaction.addProperty("transactionDate", now.minusDays(transaction.remove("daysAgo").getAsInt()).format(DATE_TIME));
        data.add("creditRequests", new JsonArray());
        for (JsonObject user : list("users"))
            nextUserId = Math.max(nextUserId, n(user, "id") + 1);
        for (JsonObject address : list("addresses"))
            nextAddressId = Math.max(nextAddressId, n(address, "id") + 1);
        for (JsonObject restaurant : list("restaurants"))
            for (JsonObject category : array(restaurant, "productsCategories"))
                for (JsonObject product : array(category, "products"))
                    for (String group : new String[]{"variants", "selectone", "optional"})
                        for (JsonObject option : array(product, group))
                            options.put(s(option, "id"), new JsonObject[]{restaurant, product, option});

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    /**
     * Starts a server with a fresh copy of the data set; port 0 takes a free port.
     */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Plays the restaurant's part: moves an order to another status (orderReceived, beingPrepared,
     * onTheWay, mealReceivedByClient, cancelledOrder) and tells the order's tracking node.
     */
    public synchronized void setOrderStatus(String orderId, String statusCode) {
        JsonObject order = find(list("orders"), "id", orderId);
        if (order == null || status(statusCode) == null)
            throw new IllegalArgumentException(orderId + " " + statusCode);
        order.addProperty("statusCode", statusCode);
        if (statusCode.equals("mealReceivedByClient"))
            order.addProperty("dateDelivered", now().format(DATE_TIME));
        pushStatus(orderId, statusCode);
    }

    /**
     * Plays the administrator's part: changes one value of the app settings that firedb.json serves,
     * at a path under "settings" such as "notifyMessages/enableNotification".
     */
    public synchronized void setSetting(String path, Object value) {
        String[] keys = path.split("/");
        JsonObject node = fireDb.getAsJsonObject("settings");
        for (int i = 0; i < keys.length - 1; i++)
            node = node.getAsJsonObject(keys[i]);
        node.add(keys[keys.length - 1], gson.toJsonTree(value));
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        int code = 200;
        try {
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            Map<String, String> params = new LinkedHashMap<>();
            readParams(exchange.getRequestURI().getRawQuery(), params);
            readParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            synchronized (this) {
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                answer = route(path, params, authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "");
            }
            if (answer == null) {
                code = 404;
                answer = fail("الصفحة المطلوبة غير موجودة");
            }
        } catch (RuntimeException e) {
            code = 500;
            answer = fail("حدث خطأ في الخادم");
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject route(String path, Map<String, String> p, String token) {
        JsonObject user = find(list("users"), "id", tokens.get(token));
        if (user != null && !user.get("active").getAsBoolean())
            user = null;
        switch (path) {
            case "firedb.json":
                return fireDb;
            case "restaurants/list.json":
                return restaurantList();
            case "area-delivery-charges.json":
                JsonObject charges = ok(null);
                charges.add("charges", data.get("deliveryCharges"));
                return charges;
            case "user/getLoginToken":
                return login(p);
            case "user/sendPasswordResetEmail":
                JsonObject account = find(list("users"), "email", p.getOrDefault("loginName", "").trim());
                if (account == null || !account.get("active").getAsBoolean())
                    return fail("لا يوجد حساب بهذا البريد الإلكتروني");
                return ok("تم إرسال رابط استعادة كلمة المرور إلى بريدك الإلكتروني");
            case "user/saveUser":
                return saveUser(p, user);
        }
        if (path.matches("(products|reviews)/[^/]+\\.json")) {
            JsonObject restaurant = find(list("restaurants"), "username", path.substring(path.indexOf('/') + 1, path.length() - 5));
            if (restaurant == null)
                return fail("المطعم غير موجود");
            JsonObject file = ok(null);
            if (path.startsWith("products/")) {
                file.add("productsCategories", restaurant.get("productsCategories"));
            } else {
                JsonArray reviews = new JsonArray();
                for (JsonObject review : array(restaurant, "reviews")) {
                    JsonObject copy = review.deepCopy();
                    copy.add("review_date", phpDate(LocalDateTime.parse(s(review, "review_date"), DATE_TIME)));
                    reviews.add(copy);
                }
                file.add("reviews", reverse(reviews));
            }
            return file;
        }
        if (user == null)
            return fail("يرجى تسجيل الدخول أولاً");
        String uid = s(user, "id");
        switch (path) {
            case "user/logout":
                tokens.remove(token);
                return ok("تم تسجيل الخروج");
            case "user/deactivate":
                // DeleteAccountActivity sends the password to confirm; AccountDetailsActivity sends none
                if (p.containsKey("password") && !s(user, "password").equals(p.get("password")))
                    return fail("كلمة المرور غير صحيحة");
                user.addProperty("active", false);
                tokens.values().removeAll(Collections.singleton(uid));
                JsonObject done = ok("تم تعطيل حسابك، يمكنك التواصل معنا لإعادة تفعيله");
                done.addProperty("error", s(done, "message"));
                return done;
            case "addresses/getUserAddresses":
                return withData(userItems("addresses", uid));
            case "addresses/getCitiesWithItsAreas":
                return withData(data.get("cities"));
            case "addresses/getCityAreas":
                JsonObject city = find(list("cities"), "id", p.getOrDefault("id", ""));
                return city == null ? fail("المدينة غير موجودة") : withData(city.get("areas"));
            case "addresses/addUserAddress":
                return saveAddress(p, uid);
            case "addresses/deleteUserAddress":
                JsonObject address = userItem("addresses", p.get("id"), uid);
                if (address == null)
                    return fail("العنوان غير موجود");
                data.getAsJsonArray("addresses").remove(address);
                return ok("تم حذف العنوان");
            case "cart/multiAddToCart":
                return addToCart(p, user);
            case "cart/getShippingPrice":
                int price = shippingCost(s(restaurantById(p.get("restaurantId")), "street"), userItem("addresses", p.get("shippingAddressId"), uid));
                if (price < 0)
                    return fail("لا يوجد توصيل لهذا العنوان");
                JsonObject shipping = ok(null);
                shipping.addProperty("price", price);
                shipping.addProperty("current_balance", n(user, "current_balance"));
                return shipping;
            case "order/sendVerificationCodeToCustomer":
                return placeOrder(p, user);
            case "order/verifyCodeAndCompleteOrder":
            case "order/getCallMe":
                JsonObject placed = find(list("orders"), "cartNumber", p.getOrDefault("cart_number", ""));
                if (placed == null || !s(placed, "userId").equals(uid))
                    return fail("الطلب غير موجود");
                if (path.equals("order/getCallMe")) {
                    placed.addProperty("callMe", true);
                    return ok("سنتصل بك خلال دقائق لتأكيد طلبك");
                }
                if (!s(placed, "code").equals(p.get("code")))
                    return fail("رمز التحقق غير صحيح");
                placed.addProperty("verified", true);
                return ok("Order Completed");
            case "order/getUserOrders":
                return ordersPage(p, uid);
            case "order/getUserOrderInfo":
                JsonObject order = userItem("orders", p.get("number"), uid);
                if (order == null)
                    return fail("الطلب غير موجود");
                JsonObject info = ok(null);
                info.add("order", orderJson(order));
                return info;
            case "order/addReview":
                return addReview(p, user);
            case "credit/sendAddCreditRequest":
                int amount = p.getOrDefault("balance", "").matches("\\d{1,7}") ? Integer.parseInt(p.get("balance")) : 0;
                if (amount <= 0)
                    return fail("يرجى إدخال مبلغ صحيح");
                JsonObject request = new JsonObject();
                request.addProperty("userId", uid);
                request.addProperty("amount", amount);
                request.addProperty("date", now().format(DATE_TIME));
                data.getAsJsonArray("creditRequests").add(request);
                return ok("تم إرسال طلب شحن الرصيد، سنتواصل معك قريباً");
            case "credit/getUserTransactions":
                JsonObject answer = ok(null);
                answer.addProperty("current_balance", String.valueOf(n(user, "current_balance")));
                answer.add("transactions", reverse(userItems("transactions", uid)));
                return answer;
        }
        return null;
    }

    // ---- users

    private JsonObject login(Map<String, String> p) {
        JsonObject user = find(list("users"), "email", p.getOrDefault("username", "").trim());
        if (user == null || !s(user, "password").equals(p.get("password")))
            return fail("البريد الإلكتروني أو كلمة المرور غير صحيحة");
        if (!user.get("active").getAsBoolean())
            return fail("هذا الحساب معطّل");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(user, "id"));
        JsonObject answer = ok("تم تسجيل الدخول");
        answer.addProperty("loginToken", token);
        JsonObject u = new JsonObject();
        for (String key : new String[]{"id", "firstName", "lastName", "phoneNumber"})
            u.addProperty(key, s(user, key));
        u.addProperty("username", s(user, "email"));
        u.addProperty("current_balance", n(user, "current_balance"));
        u.add("birthday", s(user, "birthday").isEmpty() ? JsonNull.INSTANCE : phpDate(LocalDate.parse(s(user, "birthday")).atStartOfDay()));
        JsonObject gender = new JsonObject();
        gender.addProperty("value", s(user, "gender"));
        u.add("gender", gender);
        JsonArray newsletter = new JsonArray();
        if (user.get("newsletter").getAsBoolean()) {
            JsonObject accept = new JsonObject();
            accept.addProperty("value", "accept");
            newsletter.add(accept);
        }
        u.add("newsletter", newsletter);
        answer.add("user", u);
        return answer;
    }

    /**
     * One path, three forms: a change of password (newPassword), an edit of the signed-in
     * account (userId) or a registration.
     */
    private JsonObject saveUser(Map<String, String> p, JsonObject user) {
        boolean register = !p.containsKey("newPassword") && !p.containsKey("userId");
        if (!register && (user == null || !s(user, "id").equals(p.get("userId"))))
            return fail("يرجى تسجيل الدخول أولاً");
        Map<String, String> errors = new LinkedHashMap<>();
        if (p.containsKey("newPassword")) {
            if (!s(user, "password").equals(p.get("password")))
                errors.put("currentPassword", "كلمة المرور الحالية غير صحيحة");
            else if (p.get("newPassword").length() < 6)
                errors.put("newPassword", "كلمة المرور يجب أن تكون 6 أحرف على الأقل");
            if (!errors.isEmpty())
                return withErrors(errors);
            user.addProperty("password", p.get("newPassword"));
            return ok("تم تغيير كلمة المرور");
        }
        String email = p.getOrDefault("email", "").trim();
        if (p.getOrDefault("firstName", "").trim().isEmpty())
            errors.put("firstName", "يرجى إدخال الاسم الأول");
        if (p.getOrDefault("lastName", "").trim().isEmpty())
            errors.put("lastName", "يرجى إدخال الاسم الأخير");
        if (!p.getOrDefault("fields[phoneNumber]", "").matches("967\\d{9}"))
            errors.put("phoneNumber", "رقم الجوال غير صالح");
        JsonObject owner = find(list("users"), "email", email);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            errors.put("email", "البريد الإلكتروني غير صالح");
        else if (owner != null && owner != user)
            errors.put("email", "البريد الإلكتروني مستخدم من قبل");
        LocalDate birthday = parseBirthday(p.getOrDefault("fields[birthday]", ""));
        if (birthday == null && !p.getOrDefault("fields[birthday]", "").isEmpty())
            errors.put("birthday", "تاريخ الميلاد غير صالح");
        String gender = p.getOrDefault("fields[gender]", "");
        if (!gender.equals("male") && !gender.equals("female"))
            errors.put("gender", "يرجى اختيار الجنس");
        if (register) {
            if (p.getOrDefault("password", "").length() < 6)
                errors.put("password", "كلمة المرور يجب أن تكون 6 أحرف على الأقل");
            else if (!p.get("password").equals(p.get("passwordConfirm")))
                errors.put("passwordConfirm", "كلمتا المرور غير متطابقتين");
        }
        if (!errors.isEmpty())
            return withErrors(errors);
        if (register) {
            user = new JsonObject();
            user.addProperty("id", String.valueOf(nextUserId++));
            user.addProperty("password", p.get("password"));
            user.addProperty("current_balance", 0);
            user.addProperty("active", true);
            data.getAsJsonArray("users").add(user);
        }
        user.addProperty("email", email);
        user.addProperty("firstName", p.get("firstName").trim());
        user.addProperty("lastName", p.get("lastName").trim());
        user.addProperty("phoneNumber", p.get("fields[phoneNumber]"));
        user.addProperty("birthday", birthday == null ? "" : birthday.toString());
        user.addProperty("gender", gender);
        user.addProperty("newsletter", "accept".equals(p.get("fields[newsletter][]")));
        return ok(register ? "تم إنشاء الحساب، يمكنك تسجيل الدخول الآن" : "تم حفظ البيانات");
    }

    private static LocalDate parseBirthday(String text) {
        // The app sends y-M-d, sometimes followed by a time part
        String[] parts = text.split(" ")[0].split("-");
        try {
            return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- addresses

    private JsonObject saveAddress(Map<String, String> p, String uid) {
        JsonObject address;
        if (p.containsKey("id")) {
            address = userItem("addresses", p.get("id"), uid);
            if (address == null)
                return fail("العنوان غير موجود");
        } else {
            address = new JsonObject();
        }
        for (String key : new String[]{"firstName", "placeType", "phone", "detailedAddress"})
            if (p.getOrDefault(key, "").trim().isEmpty())
                return fail("يرجى تعبئة جميع الحقول المطلوبة");
        JsonObject city = find(list("cities"), "title", p.getOrDefault("city", ""));
        JsonObject area = city == null ? null : find(array(city, "areas"), "id", p.getOrDefault("areaCode", ""));
        if (area == null)
            return fail("يرجى اختيار المدينة والحي");
        if (!p.containsKey("id")) {
            address.addProperty("id", String.valueOf(nextAddressId++));
            address.addProperty("userId", uid);
            data.getAsJsonArray("addresses").add(address);
        }
        for (String key : new String[]{"firstName", "lastName", "placeType", "phone", "detailedAddress"})
            address.addProperty(key, p.getOrDefault(key, "").trim());
        address.addProperty("city", s(city, "title"));
        address.addProperty("cityId", s(city, "id"));
        address.addProperty("areaCode", s(area, "id"));
        address.addProperty("areaName", s(area, "title"));
        for (String key : new String[]{"latitude", "longitude"}) {
            try {
                address.addProperty(key, Double.parseDouble(p.get(key)));
            } catch (RuntimeException e) {
                address.add(key, JsonNull.INSTANCE);
            }
        }
        return ok("تم حفظ العنوان");
    }

    /**
     * The delivery charge from the restaurant's area to the address's area, or -1 when that area
     * is not served.
     */
    private int shippingCost(String street, JsonObject address) {
        JsonElement streetCharges = data.getAsJsonObject("deliveryCharges").get(street);
        if (address == null || streetCharges == null || !streetCharges.getAsJsonObject().has(s(address, "areaCode")))
            return -1;
        return streetCharges.getAsJsonObject().get(s(address, "areaCode")).getAsInt();
    }

    // ---- cart and orders

    private JsonObject addToCart(Map<String, String> p, JsonObject user) {
        JsonObject cart = carts.get(p.getOrDefault("cart_number", ""));
        if (cart == null || !s(cart, "userId").equals(s(user, "id"))) {
            cart = new JsonObject();
            cart.addProperty("id", String.valueOf(nextOrderId++));
            cart.addProperty("cart_number", UUID.randomUUID().toString().replace("-", ""));
            cart.addProperty("userId", s(user, "id"));
            cart.add("items", new JsonArray());
            carts.put(s(cart, "cart_number"), cart);
        }
        if (p.containsKey("items[0][purchasableId]")) {
            // A call with items replaces the cart's items; one without (a coupon) keeps them
            JsonArray items = new JsonArray();
            for (int i = 0; p.containsKey("items[" + i + "][purchasableId]"); i++) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"productId", "purchasableId", "options][bundleId", "options][bundleName"})
                    item.addProperty(key.replace("options][", ""), p.getOrDefault("items[" + i + "][" + key + "]", ""));
                item.addProperty("qty", Integer.parseInt(p.get("items[" + i + "][qty]")));
                items.add(item);
            }
            cart.add("items", items);
        }
        updateCart(cart, p);
        String couponMessage = null;
        String coupon = p.getOrDefault("couponCode", "");
        if (!coupon.isEmpty()) {
            if (find(list("coupons"), "code", coupon) != null)
                cart.addProperty("couponCode", coupon);
            else
                couponMessage = "كود الخصم غير صالح";
        }
        JsonObject priced = priceCart(cart, user);
        if (!priced.get("success").getAsBoolean())
            return priced;
        if (couponMessage != null) {
            // The cart still comes back: the app's item sync sends a placeholder coupon
            priced.addProperty("success", false);
            priced.addProperty("message", couponMessage);
        }
        return priced;
    }

    private void updateCart(JsonObject cart, Map<String, String> p) {
        for (String key : new String[]{"restaurantId", "shippingAddressId", "paymentMethodId", "fields[orderExtraNote]", "fields[executeOrderOn][date]"})
            if (p.containsKey(key))
                cart.addProperty(key, p.get(key));
    }

    /**
     * Prices the cart from the menu as it is now; the answer carries the cart, or a failure when
     * the restaurant or the address can't be served.
     */
    private JsonObject priceCart(JsonObject cart, JsonObject user) {
        JsonObject restaurant = restaurantById(s(cart, "restaurantId"));
        if (restaurant == null)
            return fail("المطعم غير موجود");
        JsonArray items = new JsonArray();
        int subtotal = 0;
        for (JsonObject item : array(cart, "items")) {
            JsonObject[] found = options.get(s(item, "purchasableId"));
            if (found == null || found[0] != restaurant)
                continue;
            JsonObject priced = item.deepCopy();
            priced.addProperty("title", s(found[2], "title"));
            priced.addProperty("price", price(found[2]));
            items.add(priced);
            subtotal += price(found[2]) * n(item, "qty");
        }
        int shipping = 0;
        if (!s(cart, "shippingAddressId").isEmpty()) {
            shipping = shippingCost(s(restaurant, "street"), userItem("addresses", s(cart, "shippingAddressId"), s(user, "id")));
            if (shipping < 0) {
                cart.addProperty("shippingAddressId", "");
                return fail("لا يوجد توصيل لهذا العنوان");
            }
        }
        JsonObject coupon = find(list("coupons"), "code", s(cart, "couponCode"));
        int discount = coupon == null ? 0 : subtotal * n(coupon, "percent") / 100;
        cart.add("pricedItems", items);
        cart.addProperty("itemSubtotal", subtotal);
        cart.addProperty("baseShippingCost", shipping);
        cart.addProperty("totalDiscount", discount);
        cart.addProperty("totalPrice", subtotal + shipping - discount);

        JsonObject c = new JsonObject();
        for (String key : new String[]{"id", "cart_number", "itemSubtotal", "totalPrice", "totalDiscount", "baseShippingCost"})
            c.add(key, cart.get(key));
        c.addProperty("current_balance", n(user, "current_balance"));
        c.add("lineItems", lineItems(items, restaurant));
        JsonObject answer = ok(null);
        answer.add("cart", c);
        return answer;
    }

    /**
     * Turns the cart into an order: checkout's "send verification code" call places it, since the
     * app goes on to the summary on success. The code for the verify call is the last four
     * digits of the delivery phone.
     */
    private JsonObject placeOrder(Map<String, String> p, JsonObject user) {
        String cartNumber = p.getOrDefault("cart_number", "");
        JsonObject cart = carts.get(cartNumber);
        if (cart == null || !s(cart, "userId").equals(s(user, "id")))
            return fail("السلة غير موجودة، يرجى المحاولة مرة أخرى");
        updateCart(cart, p);
        JsonObject priced = priceCart(cart, user);
        if (!priced.get("success").getAsBoolean())
            return priced;
        JsonObject address = userItem("addresses", s(cart, "shippingAddressId"), s(user, "id"));
        if (address == null)
            return fail("يرجى اختيار عنوان التوصيل");
        if (cart.getAsJsonArray("pricedItems").size() == 0)
            return fail("السلة فارغة");
        int total = n(cart, "totalPrice");
        String id = s(cart, "id");
        if (s(cart, "paymentMethodId").equals("5")) {
            if (n(user, "current_balance") < total)
                return fail("رصيدك غير كافي الرجاء تعبئة رصيدك أولاً");
            user.addProperty("current_balance", n(user, "current_balance") - total);
            JsonObject transaction = new JsonObject();
            transaction.addProperty("userId", s(user, "id"));
            transaction.addProperty("amount", String.valueOf(total));
            transaction.addProperty("transactionDate", now().format(DATE_TIME));
            transaction.addProperty("transactionOrderId", id);
            transaction.addProperty("transactionNotes", "دفع الطلب رقم " + id);
            transaction.addProperty("transactionType", "سحب");
            data.getAsJsonArray("transactions").add(transaction);
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("userId", s(user, "id"));
        order.addProperty("cartNumber", cartNumber);
        order.addProperty("restaurantId", s(cart, "restaurantId"));
        order.add("address", orderAddress(address));
        order.add("items", cart.get("pricedItems"));
        for (String key : new String[]{"itemSubtotal", "baseShippingCost", "totalDiscount", "totalPrice", "paymentMethodId"})
            order.add(key, cart.get(key));
        order.addProperty("note", s(cart, "fields[orderExtraNote]"));
        order.addProperty("executeOn", s(cart, "fields[executeOrderOn][date]"));
        order.addProperty("statusCode", "orderReceived");
        order.addProperty("dateOrdered", now().format(DATE_TIME));
        order.addProperty("reviewed", false);
        String phone = s(address, "phone");
        order.addProperty("code", phone.substring(Math.max(0, phone.length() - 4)));
        data.getAsJsonArray("orders").add(order);
        carts.remove(cartNumber);
        pushStatus(id, "orderReceived");
        return ok("تم إرسال طلبك بنجاح");
    }

    private JsonObject ordersPage(Map<String, String> p, String uid) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject order : list("orders"))
            if (s(order, "userId").equals(uid))
                mine.add(order);
        mine.sort((a, b) -> b.get("dateOrdered").getAsString().compareTo(a.get("dateOrdered").getAsString()));
        String pageParam = p.getOrDefault("page", "1");
        int page = pageParam.matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(pageParam)) : 1;
        JsonArray orders = new JsonArray();
        for (int i = (page - 1) * ITEMS_PER_PAGE; i < Math.min(mine.size(), page * ITEMS_PER_PAGE); i++)
            orders.add(orderJson(mine.get(i)));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("currentPage", page);
        pagination.addProperty("itemsPerPage", ITEMS_PER_PAGE);
        pagination.addProperty("nextPageUrl", page * ITEMS_PER_PAGE < mine.size() ? baseUrl() + "order/getUserOrders?page=" + (page + 1) : "");
        JsonObject answer = ok(null);
        answer.add("pagination", pagination);
        answer.add("orders", orders);
        return answer;
    }

    private JsonObject orderJson(JsonObject order) {
        JsonObject restaurant = restaurantById(s(order, "restaurantId"));
        String[] status = status(s(order, "statusCode"));
        JsonObject o = new JsonObject();
        o.addProperty("id", s(order, "id"));
        o.addProperty("orderStatusId", status[1]);
        o.addProperty("orderStatusName", status[2]);
        o.addProperty("orderStatusCode", status[0]);
        o.addProperty("restaurant_name", s(restaurant, "firstName") + " " + s(restaurant, "lastName"));
        o.addProperty("restaurant_photo", s(restaurant, "photo"));
        o.addProperty("restaurant_username", s(restaurant, "username"));
        JsonObject review = new JsonObject();
        review.addProperty("total_avarage_review", averageReview(restaurant));
        o.add("restaurant_review", review);
        o.addProperty("can_review", canReview(order) == null);
        for (String key : new String[]{"totalPrice", "totalDiscount", "baseShippingCost"})
            o.add(key, order.get(key));
        o.addProperty("CustomerNote", s(order, "note"));
        o.add("dateOrdered", phpDate(LocalDateTime.parse(s(order, "dateOrdered"), DATE_TIME)));
        o.add("order_address", order.get("address"));
        o.add("lineItems", lineItems(order.getAsJsonArray("items"), restaurant));
        return o;
    }

    private JsonObject orderAddress(JsonObject address) {
        JsonObject a = new JsonObject();
        for (String key : new String[]{"firstName", "lastName", "placeType", "detailedAddress", "city", "areaName", "phone"})
            a.addProperty(key, s(address, key));
        for (String key : new String[]{"latitude", "longitude"})
            a.addProperty(key, address.get(key).isJsonNull() ? "" : address.get(key).getAsString());
        return a;
    }

    /**
     * Line items grouped by bundle as the app reads them. Each item carries its price when it was
     * priced, and newObject its state on the menu now (note = the restaurant id).
     */
    private JsonArray lineItems(JsonArray items, JsonObject restaurant) {
        Map<String, JsonObject> lines = new LinkedHashMap<>();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            JsonObject[] found = options.get(s(item, "purchasableId"));
            JsonObject line = lines.get(s(item, "bundleId"));
            if (line == null) {
                line = new JsonObject();
                line.addProperty("bundle_title", s(item, "bundleName"));
                line.addProperty("bundle_qty", n(item, "qty"));
                line.addProperty("bundle_price", 0);
                line.addProperty("productId", s(item, "productId"));
                line.addProperty("bundle_image", found == null ? "" : s(found[1], "image"));
                line.add("bundle_items", new JsonArray());
                lines.put(s(item, "bundleId"), line);
            }
            int qty = n(item, "qty");
            int total = n(item, "price") * qty;
            line.addProperty("bundle_price", n(line, "bundle_price") + total);
            JsonObject bundleItem = new JsonObject();
            bundleItem.addProperty("id", s(item, "purchasableId"));
            bundleItem.addProperty("title", s(item, "title"));
            bundleItem.addProperty("price", n(item, "price"));
            bundleItem.addProperty("qty", qty);
            bundleItem.addProperty("total", total);
            JsonObject bundle = new JsonObject();
            bundle.addProperty("bundleId", s(item, "bundleId"));
            bundle.addProperty("bundleName", s(item, "bundleName"));
            bundleItem.add("options", bundle);
            boolean enabled = found != null && found[0] == restaurant && s(restaurant, "enabled").equals("1");
            int nowPrice = enabled ? price(found[2]) : n(item, "price");
            JsonObject newObject = new JsonObject();
            newObject.addProperty("enabled", enabled);
            newObject.addProperty("purchasableId", s(item, "purchasableId"));
            newObject.addProperty("price", nowPrice);
            newObject.addProperty("qty", qty);
            newObject.addProperty("total", nowPrice * qty);
            newObject.addProperty("note", s(restaurant, "id"));
            bundleItem.add("newObject", newObject);
            line.getAsJsonArray("bundle_items").add(bundleItem);
        }
        JsonArray array = new JsonArray();
        lines.values().forEach(array::add);
        return array;
    }

    private void pushStatus(String orderId, String statusCode) {
        Map<String, Object> child = new HashMap<>();
        child.put("type", statusCode);
        FirebaseDatabase.getInstance().getReference("orders").child(orderId).push().setValue(child);
    }

    // ---- reviews and restaurants

    /**
     * Why the order can't be reviewed now, or null when it can.
     */
    private String canReview(JsonObject order) {
        if (order.get("reviewed").getAsBoolean())
            return "This order has been reviewed";
        if (!s(order, "statusCode").equals("mealReceivedByClient"))
            return "لا يمكن تقييم الطلب قبل استلامه";
        String delivered = order.has("dateDelivered") ? s(order, "dateDelivered") : s(order, "dateOrdered");
        if (LocalDateTime.parse(delivered, DATE_TIME).plusDays(REVIEW_DAYS).isBefore(now()))
            return "Review period has been passed";
        return null;
    }

    private JsonObject addReview(Map<String, String> p, JsonObject user) {
        JsonObject order = userItem("orders", p.get("fields[orderId]"), s(user, "id"));
        if (order == null)
            return fail("الطلب غير موجود");
        String reason = canReview(order);
        if (reason != null)
            return fail(reason);
        JsonObject review = new JsonObject();
        review.addProperty("review_date", now().format(DATE_TIME));
        review.addProperty("reviewer", s(user, "firstName"));
        review.addProperty("reviews", p.getOrDefault("fields[reviews]", "").trim());
        for (String key : new String[]{"speed", "service", "taste"}) {
            String score = p.getOrDefault("fields[" + key + "]", "");
            if (!score.matches("\\d+") || Integer.parseInt(score) > 10)
                return fail("يرجى تقييم السرعة والخدمة والطعم");
            review.addProperty(key, score);
        }
        restaurantById(s(order, "restaurantId")).getAsJsonArray("reviews").add(review);
        order.addProperty("reviewed", true);
        return ok("شكراً لتقييمك");
    }

    private JsonObject restaurantList() {
        JsonArray restaurants = new JsonArray();
        for (JsonObject restaurant : list("restaurants")) {
            JsonObject copy = restaurant.deepCopy();
            copy.remove("productsCategories");
            copy.remove("reviews");
            JsonObject review = new JsonObject();
            review.addProperty("total_avarage_review", averageReview(restaurant));
            review.addProperty("total_reviews_count", String.valueOf(restaurant.getAsJsonArray("reviews").size()));
            copy.add("review", review);
            copy.addProperty("total_avarage_review", averageReview(restaurant));
            restaurants.add(copy);
        }
        JsonObject answer = ok(null);
        answer.add("resturants", restaurants);
        return answer;
    }

    /**
     * The mean of all scores of the restaurant's reviews (0 to 10), one decimal.
     */
    private String averageReview(JsonObject restaurant) {
        double sum = 0;
        int count = 0;
        for (JsonObject review : array(restaurant, "reviews")) {
            sum += n(review, "speed") + n(review, "service") + n(review, "taste");
            count += 3;
        }
        return String.format(Locale.ENGLISH, "%.1f", count == 0 ? 0 : sum / count);
    }

    private JsonObject restaurantById(String id) {
        return find(list("restaurants"), "id", id);
    }

    private static int price(JsonObject option) {
        JsonElement onSale = option.get("onSale");
        return Integer.parseInt(s(option, onSale != null && onSale.getAsBoolean() ? "salePrice" : "price"));
    }

    // ---- helpers

    private static String[] status(String code) {
        for (String[] status : STATUSES)
            if (status[0].equals(code))
                return status;
        return null;
    }

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        if (message != null)
            o.addProperty("message", message);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject withData(JsonElement items) {
        JsonObject o = ok(null);
        o.add("data", items);
        return o;
    }

    /**
     * A validation failure: each field's messages under errors, the first one also as message.
     */
    private static JsonObject withErrors(Map<String, String> errors) {
        JsonObject o = fail(errors.values().iterator().next());
        JsonObject fields = new JsonObject();
        for (Map.Entry<String, String> error : errors.entrySet()) {
            JsonArray messages = new JsonArray();
            messages.add(error.getValue());
            fields.add(error.getKey(), messages);
        }
        o.add("errors", fields);
        return o;
    }

    private static JsonObject phpDate(LocalDateTime time) {
        JsonObject o = new JsonObject();
        o.addProperty("date", time.format(DATE_TIME) + ".000000");
        return o;
    }

    private static LocalDateTime now() {
        return LocalDateTime.now(ZONE).withNano(0);
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int n(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    private static List<JsonObject> array(JsonObject o, String key) {
        List<JsonObject> items = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray())
            for (JsonElement e : o.getAsJsonArray(key))
                items.add(e.getAsJsonObject());
        return items;
    }

    private List<JsonObject> list(String key) {
        return array(data, key);
    }

    private static JsonObject find(List<JsonObject> items, String key, String value) {
        for (JsonObject item : items)
            if (s(item, key).equals(value))
                return item;
        return null;
    }

    private JsonObject userItem(String key, String id, String uid) {
        JsonObject item = find(list(key), "id", id == null ? "" : id);
        return item != null && s(item, "userId").equals(uid) ? item : null;
    }

    /**
     * The user's items of a list, each copied without its userId.
     */
    private JsonArray userItems(String key, String uid) {
        JsonArray items = new JsonArray();
        for (JsonObject item : list(key)) {
            if (s(item, "userId").equals(uid)) {
                JsonObject copy = item.deepCopy();
                copy.remove("userId");
                items.add(copy);
            }
        }
        return items;
    }

    private static JsonArray reverse(JsonArray items) {
        JsonArray reversed = new JsonArray();
        for (int i = items.size() - 1; i >= 0; i--)
            reversed.add(items.get(i));
        return reversed;
    }

    private static void readParams(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty())
            return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static JsonObject load(String resource) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(resource)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
