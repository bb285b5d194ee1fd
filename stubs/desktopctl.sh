#!/bin/bash
# Stand-in for the desktop-control script of the lightweight virtual desktop component, which
# PublishServiceLinux runs (a host program that starts desktops on other machines). This one
# does the work on this machine: the host argument is always served here. Desktop N is a real
# VNC server, Xvnc (Debian's tigervnc-standalone-server) on display :N, port 5900 + N.
#   start HOST USER DESKTOPPARAMS APPPATH APPPARAMS USERDIR NUMBER
#   close HOST USER NUMBER | list HOST USER | listall HOST | closeall HOST | closeallidle HOST
#   monitor HOST
# Answers on standard output: <response><code>0</code><info>...</info></response>, monitor a Server.
STATE=${DESKTOPCTL_STATE:-/tmp/desktopctl}
mkdir -p "$STATE"
exec 9>"$STATE/.lock" && flock 9 # one call at a time; the desktops it starts close fd 9

running() { [ -f "$STATE/$1" ] && kill -0 "$(sed -n 2p "$STATE/$1")" 2>/dev/null; }
instance() { echo -n "<instance><user>$(sed -n 1p "$STATE/$1")</user><number>$1</number><status>$2</status></instance>"; }
answer() { echo "<response><code>$1</code><info><detail>$2</detail><vnc>$3</vnc></info></response>"; }
numbers() { for f in "$STATE"/[0-9]*; do [ -f "$f" ] && basename "$f"; done; }
port_state() { # a TCP socket on the desktop's port in state $2 (0A listening, 01 established)
	awk -v p=":$(printf '%04X' $((5900 + $1)))" -v s="$2" '$2 ~ p"$" && $4 == s { f = 1 } END { exit !f }' \
		/proc/net/tcp /proc/net/tcp6
}
stop() {
	local pid; pid=$(sed -n 2p "$STATE/$1")
	kill "$pid" 2>/dev/null
	for i in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
	instance "$1" closed
	rm -f "$STATE/$1"
}

case "$1" in
start)
	n=$8
	if [ -z "$n" ]; then n=1; while running $n; do n=$((n + 1)); done; fi
	if running "$n"; then answer 1 "desktop $n is running"; exit 0; fi
	setsid Xvnc ":$n" -SecurityTypes None -localhost -geometry 1024x768 -desktop "$3-$n" \
		>"$STATE/Xvnc$n.log" 2>&1 </dev/null 9>&- &
	printf '%s\n%s\n' "$3" $! >"$STATE/$n"
	for i in $(seq 100); do
		port_state "$n" 0A && break
		sleep 0.1
	done
	if ! running "$n"; then rm -f "$STATE/$n"; answer 1 "Xvnc :$n did not start"; exit 0; fi
	{ [ -x "$5" ] && DISPLAY=":$n" setsid "$5" $6 >/dev/null 2>&1 </dev/null; } 9>&- &
	answer 0 started "$(instance "$n" running)"
	;;
close)
	if running "$4"; then answer 0 closed "$(stop "$4")"; else answer 1 "desktop $4 is not running"; fi
	;;
list | listall)
	out=
	for n in $(numbers); do
		if running "$n" && [ "$1" = listall -o "$(sed -n 1p "$STATE/$n")" = "$3" ]; then out+=$(instance "$n" running); fi
	done
	answer 0 ok "$out"
	;;
closeall | closeallidle)
	out=
	for n in $(numbers); do
		if running "$n"; then
			if [ "$1" = closeall ] || ! port_state "$n" 01; then out+=$(stop "$n"); fi
		else rm -f "$STATE/$n"; fi
	done
	answer 0 ok "$out"
	;;
monitor)
	echo "<Server><cpuModel>$(lscpu | grep '^Model name:')</cpuModel><cpus>$(lscpu | grep '^CPU(s):')</cpus>" \
		"<cpuCores>$(nproc)</cpuCores><freeMemo>$(grep '^MemFree:' /proc/meminfo)</freeMemo>" \
		"<totalMemo>$(grep '^MemTotal:' /proc/meminfo)</totalMemo><loadInfo>$(uptime)</loadInfo></Server>"
	;;
*)
	answer 1 "unknown operation $1"
	;;
esac
