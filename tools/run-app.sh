#!/bin/bash
# Starts the app: builds it, then runs it in its host (Robolectric, through the AppLauncher class
# under src/test) against the stand-in servers, with a small data set, and mosquitto as the push
# broker (a TLS listener with a certificate openssl makes for 127.0.0.1). A screenshot of each
# activity shown lands in target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v aapt >/dev/null 2>&1 || ! command -v gcc >/dev/null 2>&1 \
        || { ! command -v mosquitto >/dev/null 2>&1 && [ ! -x /usr/sbin/mosquitto ]; } \
        || ! command -v openssl >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y aapt android-framework-res gcc libc6-dev mosquitto openssl
fi

mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
ls target/screens
