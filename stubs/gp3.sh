#!/usr/bin/env bash
# Stand-in for the GP3WH Oracle server, not the real one: starts an H2 TCP server on this machine
# (port 1521) in the background, loads sql/symedex.sql and stubs/gp3.sql into an in-memory database
# in Oracle mode, and prints the gp3.url to pass to the program. Needs `mvn -B package` first.
set -eu
cd "$(dirname "$0")/.."
CP="target/dependency/*"
URL="jdbc:h2:tcp://localhost:1521/mem:gp3;MODE=Oracle;DB_CLOSE_DELAY=-1"
mkdir -p logs
nohup java -cp "$CP" org.h2.tools.Server -tcp -tcpPort 1521 -ifNotExists > logs/gp3-stub.log 2>&1 &
PID=$!
for i in $(seq 50); do
	(exec 3<>/dev/tcp/localhost/1521) 2>/dev/null && break
	sleep 0.2
done
for script in sql/symedex.sql stubs/gp3.sql; do
	java -cp "$CP" org.h2.tools.RunScript -url "$URL" -user db_user -password CHANGE_ME -script $script
done
echo "H2 stand-in running as pid $PID (stop it with: kill $PID)"
echo "-Dgp3.url=\"$URL\""
