/* Stand-in server, part of StandInServer: the account web pages (register, forgotten password, ticket registration). */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;

final class AccountPages {

    private AccountPages() {
    }

    /** The page's form; the ticket registration carries the app's user and password along. */
    static String form(String page, Map<String, String> query) {
        StringBuilder fields = new StringBuilder();
        if (page.equals("register")) {
            fields.append(field("name", "text")).append(field("password", "password")).append(field("mail", "email"));
        } else if (page.equals("forgotpassword")) {
            fields.append(field("name", "text"));
        } else {
            for (String key : new String[] {"user", "password"}) {
                fields.append(query.containsKey(key) ? "<input type=\"hidden\" name=\"" + key + "\" value=\"" + html(query.get(key)) + "\">"
                        : field(key, key.equals("user") ? "text" : "password"));
            }
            fields.append(field("code", "text"));
        }
        return page("<form method=\"post\" action=\"/myvenue/" + page + "\">" + fields + "<input type=\"submit\" value=\"Send\"></form>");
    }

    /** Does what the posted form asks and answers the page that tells the result. */
    static String submit(File account, String page, Map<String, String> form) throws IOException, JSONException {
        File users = new File(account, "users.txt");
        List<String> lines = users.exists() ? Files.readAllLines(users.toPath()) : List.of();
        String name = form.getOrDefault(page.equals("ticketregistration") ? "user" : "name", "");
        String password = form.getOrDefault("password", "");
        String known = null;
        for (String line : lines) {
            if (line.startsWith(name + ":")) {
                known = line;
            }
        }
        if (page.equals("register")) {
            if (!name.matches("[A-Za-z0-9._-]{1,40}") || password.isEmpty()) {
                return page("<p>Please give a user name (letters, digits) and a password.</p>");
            }
            if (known != null) {
                return page("<p>The user name " + html(name) + " is taken.</p>");
            }
            Files.write(users.toPath(), (name + ":" + password + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            toOutbox(account, form.getOrDefault("mail", name), "Welcome to the fair, " + name + ".");
            return page("<p>Welcome, " + html(name) + ". You can log in now.</p>");
        }
        if (page.equals("forgotpassword")) {
            if (known == null) {
                return page("<p>No user " + html(name) + ".</p>");
            }
            toOutbox(account, name, "Your password: " + known.substring(name.length() + 1));
            return page("<p>Your password has been sent to you.</p>");
        }
        if (known == null || !known.equals(name + ":" + password)) {
            return page("<p>Please log in first.</p>");
        }
        File issued = new File(account, "issued.json");
        String code = form.getOrDefault("code", "").trim();
        JSONObject ticket = AccountHandlers.find(AccountHandlers.read(issued), "registrationCode", code);
        if (ticket == null) {
            return page("<p>Unknown ticket code " + html(code) + ".</p>");
        }
        JSONObject match = new JSONObject().put("registrationCode", code);
        AccountHandlers.write(issued, AccountHandlers.replace(AccountHandlers.read(issued), match, null));
        File tickets = new File(account, "tickets/" + name + ".json");
        AccountHandlers.write(tickets, AccountHandlers.replace(AccountHandlers.read(tickets), match, ticket));
        return page("<p>Ticket " + html(code) + " (" + html(ticket.getString("title")) + ") is registered.</p>");
    }

    /** Keeps a mail the server would send in outbox/mail-N.txt. */
    static void toOutbox(File account, String to, String text) throws IOException {
        File outbox = new File(account, "outbox");
        outbox.mkdirs();
        String[] sent = outbox.list();
        File mail = new File(outbox, "mail-" + (sent.length + 1) + ".txt");
        Files.write(mail.toPath(), ("To: " + to + "\n\n" + text + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static String field(String name, String type) {
        return "<p><label>" + name + " <input type=\"" + type + "\" name=\"" + name + "\"></label></p>";
    }

    private static String page(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>My venue</title></head><body>" + body + "</body></html>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
