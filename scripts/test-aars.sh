#!/usr/bin/env bash
# Maven puts no aar on a class path: unpacks the test-only aars (androidx.test) into target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
for a in target/test-aars/*.aar; do
  [ -e "$a" ] || continue
  d=target/test-aar/$(basename "$a" .aar)
  mkdir -p "$d"
  unzip -qo "$a" classes.jar -d "$d"
  unzip -qqo "$d/classes.jar" -d target/test-classes
done
