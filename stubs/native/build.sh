#!/usr/bin/env bash
# Builds the stand-in native library libtrmobile.so (stubs/native/trmobile.c) into target/native.
set -e
cd "$(dirname "$0")/../.."
jh="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o target/native/libtrmobile.so stubs/native/trmobile.c
