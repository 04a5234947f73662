#!/bin/bash
# Builds the JNI stand-ins of stubs/native (libopticomn, libapm, libstackblur) with the machine's gcc into
# target/native, which surefire puts on java.library.path.
set -euo pipefail
cd "$(dirname "$0")/.."
JAVA_HOME_DIR=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
INC="-I$JAVA_HOME_DIR/include -I$JAVA_HOME_DIR/include/linux"
mkdir -p target/native
gcc -shared -fPIC -O2 -o target/native/libopticomn.so -Wl,-soname,libopticomn.so stubs/native/opticomn.c
gcc -shared -fPIC -O2 $INC -o target/native/libapm.so stubs/native/apm.c \
    -Ltarget/native -lopticomn -Wl,-rpath,'$ORIGIN'
gcc -shared -fPIC -O2 $INC -o target/native/libstackblur.so stubs/native/stackblur.c
