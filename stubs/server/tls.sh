#!/usr/bin/env bash
# Makes the stand-in server's self-signed https certificate (run at build time by pom.xml, or by hand):
# <out>/server.p12 holds the server's key, <out>/truststore.p12 the certificate that the JVM trusts
# (-Djavax.net.ssl.trustStore). Every host of stubs/server/hosts is in the certificate. Password: changeit.
set -euo pipefail
out=${1:?usage: stubs/server/tls.sh OUTPUT_DIR}
hosts="$(dirname "$0")/hosts"
mkdir -p "$out"
# <out>/hosts: the same names on a loopback address of this checkout's own (127.x.y.z from its path),
# so that test runs of several checkouts on one machine each have their own server on ports 80/443/...
sum=$(cd "$(dirname "$0")/../.." && pwd | cksum | cut -d' ' -f1)
ip="127.$((sum % 200 + 20)).$((sum / 200 % 250 + 1)).$((sum / 50000 % 250 + 2))"
sed "/ localhost\$/! s/^127\.0\.0\.1 /$ip /" "$hosts" > "$out/hosts"
[ "$out/truststore.p12" -nt "$hosts" ] && exit 0
rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.cer"
san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf ",dns:%s", $i }' "$hosts")
keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in.example \
  -ext "SAN=ip:127.0.0.1$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stand-in -keystore "$out/server.p12" -storepass changeit -file "$out/server.cer"
keytool -importcert -noprompt -alias stand-in -file "$out/server.cer" -keystore "$out/truststore.p12" \
  -storetype PKCS12 -storepass changeit
