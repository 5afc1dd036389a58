/*
 * Stand-in for the sign-in services the app calls (see StubServer): the owner accounts' identity
 * service (login, update/token), their terms service (TermsAndConditionsValidateUserAction in XML,
 * TermsAndConditionsUserAction in JSON), and the radio service's OAuth dialog page and
 * create_account. Owner accounts and terms texts come from stubs/data/radio.json, radio accounts are
 * the server's users; each owner keeps the token of its last sign-in and the terms it accepted.
 */
package com.ralvivia.stubs;

import static com.ralvivia.stubs.RadioData.md5;
import static com.ralvivia.stubs.RadioData.str;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.stubs.RadioData.Owner;
import com.ralvivia.stubs.RadioData.User;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SignIn {

    private final RadioData data;

    SignIn(RadioData data) {
        this.data = data;
    }

    /** The request at path, with its query, Authorization header and body. */
    synchronized Media.Answer answer(String path, Map<String, String> query, String authorization, String body) throws IOException {
        Owner owner = null;
        for (Owner o : data.owners.values()) {
            if (o.token != null && ("Bearer " + o.token).equals(authorization)) {
                owner = o;
            }
        }
        if (path.equals("/hidas/rs/user/login")) {
            return json(login(StubServer.query(body)));
        } else if (path.equals("/hidas/rs/user/update/token")) {
            return json(updateToken(StubServer.query(body)));
        } else if (path.startsWith("/REST/NGT/TermsAndConditionsValidateUserAction/")) {
            return owner == null ? text(401, "text/plain", "unknown token") : validateTerms(owner, body);
        } else if (path.startsWith("/REST/NGT/TermsAndConditionsUserAction/")) {
            return owner == null ? text(401, "text/plain", "unknown token")
                    : termsAction(owner, JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("Body").getAsJsonObject("TermsAndConditionsUserAction"));
        } else if (path.endsWith("/OauthService/authenticate_dialog")) {
            return dialog(query);
        } else if (path.endsWith("/OauthService/create_account")) {
            return json(createAccount(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("userCreationRequest")));
        }
        return text(404, "text/plain", "not found: " + path);
    }

    /** username, password -> the owner's new token, its client key and email, or the error its account gets. */
    private JsonObject login(Map<String, String> form) {
        Owner owner = form.get("username") == null ? null : data.owners.get(form.get("username").toLowerCase());
        if (owner == null || !owner.password.equals(form.get("password"))) {
            return failure("invalid_credentials", "Unknown user name or wrong password");
        } else if (owner.status != null) {
            return failure(owner.status, "This account can't sign in: " + owner.status);
        }
        owner.token = "hid-" + UUID.randomUUID();
        if (owner.clientRegKey == null) {
            owner.clientRegKey = "crk-" + UUID.randomUUID();
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("request_status", "success");
        reply.addProperty("access_token", owner.token);
        reply.addProperty("client_reg_key", owner.clientRegKey);
        reply.addProperty("email", owner.email);
        return reply;
    }

    /** A signed-in owner (access_token, client_reg_key) hands on a radio account's token (thirdparty_token). */
    private JsonObject updateToken(Map<String, String> form) {
        Owner owner = null;
        for (Owner o : data.owners.values()) {
            if (o.token != null && o.token.equals(form.get("access_token")) && o.clientRegKey.equals(form.get("client_reg_key"))) {
                owner = o;
            }
        }
        if (owner == null) {
            return failure("invalid_token", "Unknown access token or client key");
        } else if (form.get("thirdparty_client_id") == null || data.userByToken(form.get("thirdparty_token"), false) == null) {
            return failure("invalid_thirdparty_token", "Unknown radio account token");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("request_status", "success");
        return reply;
    }

    private static JsonObject failure(String error, String description) {
        JsonObject reply = new JsonObject();
        reply.addProperty("request_status", "failure");
        reply.addProperty("error", error);
        reply.addProperty("error_description", description);
        return reply;
    }

    /** The terms of the request's type in its language, and whether this owner must still accept them. */
    private Media.Answer validateTerms(Owner owner, String xml) {
        JsonObject terms = data.terms.getAsJsonObject(String.valueOf(tag(xml, "TermsAndConditionType")));
        if (terms == null) {
            return text(400, "text/plain", "unknown terms type");
        }
        String ident = str(terms, "ident");
        boolean accepted = owner.acceptedTerms.contains(ident);
        String language = terms.has(String.valueOf(tag(xml, "LanguageCode"))) ? tag(xml, "LanguageCode") : "en";
        return text(200, "text/xml; charset=UTF-8", "<TermsAndConditionsValidateUserAction><Status>Success</Status>"
                + "<TermsAndConditionsIdent>" + ident + "</TermsAndConditionsIdent>"
                + "<UserAction>" + (accepted ? "ACCEPTED" : "NONE") + "</UserAction>"
                + "<ActionRequiredFlag>" + (terms.get("accept").getAsBoolean() && !accepted) + "</ActionRequiredFlag>"
                + "<TermsAndConditionText>" + escape(str(terms, language)) + "</TermsAndConditionText>"
                + "</TermsAndConditionsValidateUserAction>");
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /** TermsAndConditionsIdent, UserAction ACCEPTED or DECLINED: the owner's choice on those terms. */
    private Media.Answer termsAction(Owner owner, JsonObject action) {
        String ident = str(action, "TermsAndConditionsIdent");
        String userAction = str(action, "UserAction");
        boolean known = false;
        for (String type : data.terms.keySet()) {
            known |= str(data.terms.getAsJsonObject(type), "ident").equals(ident);
        }
        JsonObject reply = new JsonObject();
        if (!known || !("ACCEPTED".equals(userAction) || "DECLINED".equals(userAction))) {
            reply.addProperty("Status", "Failure");
            return text(400, "application/json; charset=UTF-8", reply.toString());
        } else if ("ACCEPTED".equals(userAction)) {
            owner.acceptedTerms.add(ident);
        } else {
            owner.acceptedTerms.remove(ident);
        }
        reply.addProperty("Status", "Success");
        reply.addProperty("TermsAndConditionsIdent", ident);
        reply.addProperty("UserAction", userAction);
        return json(reply);
    }

    /**
     * The radio sign-in page: a form over the radio accounts, sent back to this page with email and
     * password; a right pair goes on to redirect_uri#access_token=(the account's token).
     */
    private Media.Answer dialog(Map<String, String> query) {
        String redirect = query.get("redirect_uri");
        if (redirect == null) {
            return text(400, "text/plain", "redirect_uri missing");
        }
        String message = "";
        if (query.containsKey("email")) {
            User user = data.userByEmail(query.get("email"));
            if (user == null || user.hash == null || !user.hash.equals(md5(query.get("password") + RadioData.PKEY))) {
                message = "The email address or password is incorrect.";
            } else if (!user.verified) {
                message = "Please confirm your email address first.";
            } else {
                Media.Answer answer = new Media.Answer(302, "text/plain", new byte[0]);
                answer.headers.put("Location", redirect + "#access_token=" + user.token);
                return answer;
            }
        }
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Sign in</title></head><body>"
                + "<h1>Sign in to your radio account</h1><p class=\"error\">" + message + "</p>"
                + "<form method=\"get\" action=\"authenticate_dialog\">");
        for (String name : new String[] {"redirect_uri", "partner_id", "locale"}) {
            if (query.containsKey(name)) {
                page.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(escape(query.get(name))).append("\">");
            }
        }
        page.append("<p><label>Email <input type=\"email\" name=\"email\" value=\"").append(escape(query.getOrDefault("email", "")))
                .append("\"></label></p><p><label>Password <input type=\"password\" name=\"password\"></label></p>")
                .append("<p><input type=\"submit\" value=\"Sign In\"></p></form></body></html>");
        return text(200, "text/html; charset=UTF-8", page.toString());
    }

    /** userCreationRequest (email, displayName, ...) -> a new radio account and its token. */
    private JsonObject createAccount(JsonObject r) {
        String email = str(r, "email");
        JsonObject reply = new JsonObject();
        if (email == null || !email.contains("@")) {
            reply.addProperty("responseCode", "InvalidEmail");
        } else if (data.userByEmail(email) != null) {
            reply.addProperty("responseCode", "EmailAlreadyRegistered");
        } else {
            User user = data.addUser(email, null, str(r, "displayName"));
            user.token = "tok-" + UUID.randomUUID();
            user.verified = true; // the owner account's email is confirmed already
            reply.addProperty("responseCode", "Successful");
            reply.addProperty("accessToken", user.token);
        }
        return reply;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Media.Answer json(JsonObject reply) {
        return text(200, "application/json; charset=UTF-8", reply.toString());
    }

    private static Media.Answer text(int code, String type, String text) {
        return new Media.Answer(code, type, text.getBytes(StandardCharsets.UTF_8));
    }
}
