#!/usr/bin/env bash
# Builds the program, starts the tracker stand-in with stubs/swarm.txt and the loopback SFTP
# server (port 2222, folder target/sftp), runs the program against them with a share ID
# (default: the share of stubs/swarm.txt), and stops them again.
set -u
cd "$(dirname "$0")/.."
mvn -B -q package -DskipTests || exit 1
cp="target/classes:target/test-classes:$(cat target/classpath.txt)"
mkdir -p target/sftp
java -cp "$cp" TrackerStandIn stubs/swarm.txt & tracker=$!
java -cp "$cp" LoopbackSftpServer 2222 map secret target/sftp & sftp=$!
trap 'kill $tracker $sftp' EXIT
for i in $(seq 50); do (echo > /dev/tcp/127.0.0.1/2222) 2>/dev/null && break; sleep 0.2; done
java -Dtracker.host=127.0.0.1 -Dgeoip.db=stubs/GeoLiteCity.dat \
	-Dsftp.host=127.0.0.1 -Dsftp.port=2222 -Dsftp.user=map -Dsftp.password=secret -Dsftp.dir=/ \
	-cp "$cp" MainUDPRequest "${1:-0123456789abcdef0123456789abcdef01234567}"
echo "In the SFTP server's folder target/sftp:"
ls target/sftp
