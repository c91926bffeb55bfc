#!/usr/bin/env bash
# Run by the build in target/: unpacks each AAR (its classes into classes/, its non-empty res/
# to aapt), then compiles the app's manifest and resources into R and javmodel.ap_.
# $1: the project's folder; $2: framework-res.apk to link against.
set -e
rm -rf aar-x generated-sources/r
mkdir -p aar-x classes generated-sources/r
res=()
pkgs=""
for a in aar/*.aar; do
  n=aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$n"
  if [ -f "$n/classes.jar" ]; then
    unzip -qo "$n/classes.jar" -d classes -x 'META-INF/*'
  fi
  if [ -n "$(ls -A "$n/res" 2>/dev/null)" ]; then
    res+=(-S "$n/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay --custom-package com.elnero.javmodel --extra-packages "${pkgs#:}" \
  -M "$1/AndroidManifest.xml" -S "$1/res" "${res[@]}" -I "$2" -J generated-sources/r -F javmodel.ap_
