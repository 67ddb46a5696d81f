#!/bin/bash
# Starts the program: the server stand-in, then the app under Robolectric (the host's part),
# printing what the main screen shows.
cd "$(dirname "$0")"
python3 stubs/server/server.py 8765 &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -vE "^\[Robolectric\]|WARN|^$"
