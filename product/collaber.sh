#!/bin/sh
# Starts Collaber. Options are passed on: -data DIR (Eclipse instance area, default ~/collaber-workspace),
# JVM options before them with JAVA_OPTS (e.g. JAVA_OPTS=-Duser.home=/tmp/home2 for a separate Collaber home).
# COLLABER_STUBS=1 points the program at the relay and web stand-ins on this machine (see README).
here=$(cd "$(dirname "$0")" && pwd)
if [ -n "$COLLABER_STUBS" ]; then
  JAVA_OPTS="$JAVA_OPTS -Djdk.net.hosts.file=${COLLABER_HOSTS:-$here/hosts} -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=${COLLABER_WEB_PORT:-7680}"
fi
case " $* " in *" -data "*) ;; *) set -- -data "$HOME/collaber-workspace" "$@" ;; esac
exec java $JAVA_OPTS -jar "$here/plugins/@LAUNCHER@" -consoleLog "$@"
