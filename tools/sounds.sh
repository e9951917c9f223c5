#!/bin/sh
# Placeholder audio for src/main/assets: music m/0..5.ogg (a soft 1 s tone each, looped by the game)
# and effects s/0..15.ogg (a 0.15 s beep each, pitch rising with the index). Needs sox and oggenc.
# No dither and a fixed serial number keep the output the same on every run.
cd "$(dirname "$0")/../src/main/assets" || exit 1
mkdir -p m s
tone() { # file seconds hz
	sox -D -q -n -r 8000 -c 1 -b 16 -e signed -t raw - synth "$2" sine "$3" vol 0.3 fade 0.02 "$2" 0.02 |
		oggenc -Q -q -1 -s 1 -r -B 16 -C 1 -R 8000 -o "$1" -
}
for i in 0 1 2 3 4 5; do tone m/$i.ogg 1 $((220 + 40 * i)); done
i=0
while [ $i -le 15 ]; do tone s/$i.ogg 0.15 $((400 + 50 * i)); i=$((i + 1)); done
