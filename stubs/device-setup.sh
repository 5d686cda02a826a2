#!/usr/bin/env bash
# Stand-in for the Android device's file system (stubs/, see README): makes the app's data folder
# /data/data/hdvideo.converter_editor and /system/bin/chmod, the two paths the app's ffmpeg
# install uses, on this machine. Needs root; run once before the tests or the start.
set -euo pipefail
mkdir -p /data/data/hdvideo.converter_editor /system/bin
[ -e /system/bin/chmod ] || ln -s "$(command -v chmod)" /system/bin/chmod
