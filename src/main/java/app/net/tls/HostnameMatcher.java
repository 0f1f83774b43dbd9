/*
 * Decides whether a TLS peer certificate names the host that was connected to, through the shared
 * INSTANCE. verify passes the first peer certificate to matchCertificate, which checks IP-address
 * subject alternative names for an address host and DNS names otherwise. DNS names go through
 * matchHostname, which accepts an exact name or a single-label wildcard. Certificate errors end in
 * no match instead of an exception.
 */
package app.net.tls;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import app.util.NetUtils;

public final class HostnameMatcher implements HostnameVerifier {
    public static final HostnameMatcher INSTANCE = new HostnameMatcher();

    // Subject alternative name type 7 is an IP address, type 2 a DNS name.
    public static List<String> getSubjectAltNames(X509Certificate certificate) {
        // IP-address entries come first, then DNS names, in a newly built list that callers may
        // change.
        List<String> ipNames = getSubjectAltNamesOfType(certificate, 7);
        List<String> dnsNames = getSubjectAltNamesOfType(certificate, 2);
        List<String> names = new ArrayList<>(ipNames.size() + dnsNames.size());
        names.addAll(ipNames);
        names.addAll(dnsNames);
        return names;
    }

    private static List<String> getSubjectAltNamesOfType(X509Certificate cert, int type) {
        List<String> result = new ArrayList<>();
        try {
            // Each entry is a list of an Integer type and its value. A null collection (no such
            // extension) or a parse failure yields an immutable empty list instead of the mutable
            // result.
            Collection subjectAltNames = cert.getSubjectAlternativeNames();
            if (subjectAltNames == null) {
                return Collections.emptyList();
            }
            for (List list : (Collection<List>) subjectAltNames) {
                // Entries shorter than two elements and entries with a null type or value are
                // skipped rather than failing the lookup.
                if (list != null && list.size() >= 2) {
                    Integer altNameType = (Integer) list.get(0);
                    if (altNameType != null && altNameType.intValue() == type) {
                        String altName = (String) list.get(1);
                        if (altName != null) {
                            result.add(altName);
                        }
                    }
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }

    private HostnameMatcher() {
    }

    private boolean matchDnsNames(String hostname, X509Certificate cert) {
        // Lowercased here because matchHostname lowercases only the pattern.
        String lowercaseHostName = hostname.toLowerCase(Locale.US);
        for (String altName : getSubjectAltNamesOfType(cert, 2)) {
            if (matchHostname(lowercaseHostName, altName)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchIpAddresses(String ipAddress, X509Certificate cert) {
        List<String> altNames = getSubjectAltNamesOfType(cert, 7);
        int size = altNames.size();
        for (int i = 0; i < size; i++) {
            // Addresses are compared as text, ignoring case, so the host must be spelled as the
            // certificate entry is.
            if (ipAddress.equalsIgnoreCase(altNames.get(i))) {
                return true;
            }
        }
        return false;
    }

    public boolean matchCertificate(String hostname, X509Certificate cert) {
        if (NetUtils.isIpAddress(hostname)) {
            return matchIpAddresses(hostname, cert);
        }
        return matchDnsNames(hostname, cert);
    }

    public boolean matchHostname(String hostname, String pattern) {
        // Null, empty, leading-dot or trailing-double-dot input on either side never matches.
        if (hostname == null || hostname.length() == 0 || hostname.startsWith(".") || hostname.endsWith("..") || pattern == null || pattern.length() == 0 || pattern.startsWith(".") || pattern.endsWith("..")) {
            return false;
        }
        // A missing trailing dot is added to both values, so "example.com" and "example.com."
        // compare equal.
        String hostNameWithTrailingDot = hostname.endsWith(".") ? hostname : hostname + ".";
        String patternWithTrailingDot = (pattern.endsWith(".") ? pattern : pattern + ".").toLowerCase(Locale.US);
        if (!patternWithTrailingDot.contains("*")) {
            return hostNameWithTrailingDot.equals(patternWithTrailingDot);
        }
        // Only an asterisk forming the whole first label is accepted; "f*.example.com" or a second
        // asterisk falls through to false.
        if (patternWithTrailingDot.startsWith("*.") && patternWithTrailingDot.indexOf('*', 1) == -1) {
            if (hostNameWithTrailingDot.length() < patternWithTrailingDot.length()) {
                return false;
            }
            if ("*.".equals(patternWithTrailingDot)) {
                return false;
            }
            String suffix = patternWithTrailingDot.substring(1);
            if (!hostNameWithTrailingDot.endsWith(suffix)) {
                return false;
            }
            int suffixStartIndexInHostname = hostNameWithTrailingDot.length() - suffix.length();
            // The asterisk stands for exactly one label. With suffix ".example.com.", host
            // "a.example.com." leaves "a" with no dot before the suffix and matches, while
            // "a.b.example.com." leaves "a.b" and fails.
            if (suffixStartIndexInHostname <= 0 || hostNameWithTrailingDot.lastIndexOf('.', suffixStartIndexInHostname - 1) == -1) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override // javax.net.ssl.HostnameVerifier
    public boolean verify(String hostname, SSLSession session) {
        try {
            // An unverified peer raises an SSLException subclass, which yields false.
            return matchCertificate(hostname, (X509Certificate) session.getPeerCertificates()[0]);
        } catch (SSLException e) {
            return false;
        }
    }
}
