/*
 * Parses a comma-separated string of host rules into HostRule entries keyed by lowercased host,
 * and answers whether a given host is strict or allowed. Each entry has the form
 * host::strict::allowed, where a part equal to 1 sets that flag. Queries lowercase the host before
 * lookup and pass empty hosts and empty rule sets. Once any rule of a kind exists, an unknown host
 * is neither strict nor allowed.
 */
package ads.store;

import android.text.TextUtils;

import fs.DownloadMonitor;
import fs.LanguageSettingsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds per-host rules keyed by lowercased host. strictCount and allowCount count stored entries
 * and decide whether any filtering applies at all.
 */
public class HostFilter implements LanguageSettingsContract {

    public boolean enabled = false;
    public HashMap<String, HostRule> entries = new HashMap<>();
    public int strictCount = 0;
    public int allowCount = 0;
    public DownloadMonitor config;

    public HostFilter(DownloadMonitor config) {
        this.config = config;
    }

    /**
     * Uses Locale.US so the keys do not depend on the device language.
     */
    public final String normalizeHost(String host) {
        return host.toLowerCase(Locale.US);
    }

    @Override
    public List<String> getAllowedHosts() {
        // Returns null, not an empty list, when no rule is allowed. Hosts keep the case they were
        // parsed with.
        List<String> out = null;
        if(hasAllowedHosts()) {
            out = new ArrayList<>();
            for(HostRule rule : entries.values()) {
                if(rule.allowed) {
                    out.add(rule.host);
                }
            }
        }
        return out;
    }

    @Override
    public List<String> getStrictHosts() {
        List<String> out = null;
        if(hasStrictHosts()) {
            out = new ArrayList<>();
            for(HostRule rule : entries.values()) {
                if(rule.strict) {
                    out.add(rule.host);
                }
            }
        }
        return out;
    }

    public void parseHostRules(String json) {
        if(!TextUtils.isEmpty(json)) {
            // Example: a.com::1::0,B.com::0::1 stores a.com as strict and b.com as allowed, giving
            // strictCount 1 and allowCount 1.
            String[] entries = json.split(",");
            if(entries.length > 0){
                for(String entry : entries) {
                    String[] attrs = entry.split("::");
                    if(attrs.length > 0) {
                        // strict needs at least two parts with the second equal to 1. allowed
                        // needs exactly three parts with the third equal to 1, so a fourth part
                        // clears allowed.
                        HostRule r = new HostRule(attrs[0], attrs.length >= 2 ? attrs[1].equals("1") : false,
                                attrs.length == 3 ? attrs[2].equals("1") : false);
                        if(r.strict) {
                            strictCount+=1;
                        }
                        if(r.allowed) {
                            allowCount+=1;
                        }
                        // Counts are raised for the new rule and lowered for any rule it replaces,
                        // so a repeated host counts once, by its last rule.
                        HostRule old = this.entries.put(normalizeHost(attrs[0]), r);
                        if(old != null) {
                            if(old.strict) {
                                strictCount-=1;
                            }
                            if(old.allowed) {
                                allowCount-=1;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isStrictHost(String host) {
        if(TextUtils.isEmpty(host)) {
            return true;
        }
        if(entries.size() == 0) return true;   // no specific configurations so always allow
        if(strictCount == 0) return true;      // if there are no strict rules, quickly return true, allow everything
        HostRule rule = entries.get(normalizeHost(host));
        // Once any strict rule exists, an unlisted host is not strict.
        return rule != null ? rule.strict : false;
    }

    @Override
    public boolean isAllowedHost(String host) {
        if(TextUtils.isEmpty(host)) {
            return true;
        }
        if(entries.size() == 0) return true;
        if(allowCount == 0) return true;

        // Once any allowed rule exists, an unlisted host is refused.
        HostRule rule = entries.get(normalizeHost(host));
        return rule != null ? rule.allowed : false;
    }

    @Override
    public boolean hasStrictHosts() {
        return strictCount > 0;
    }

    @Override
    public boolean hasAllowedHosts() {
        return allowCount > 0;
    }

    public static class HostRule {
        public final String host;
        public final boolean strict;
        public final boolean allowed;

        public HostRule(String host, boolean strict, boolean allowed) {
            this.host = host;
            this.strict = strict;
            this.allowed = allowed;
        }
    }
}
