#!/usr/bin/env bash
# Team helper: copy the tree to /work/build-NAME and compile it there with kapt skipped,
# every source included. Errors go to /work/build-NAME/errors.txt.
# Usage: tools/check.sh NAME [extra mvn args]
set -u
name=${1:?name}; shift
dst=/work/build-$name
mkdir -p "$dst"
rsync -a --delete --exclude .git --exclude target --exclude errors.txt --exclude build.log /work/main/ "$dst/"
cd "$dst"
# reuse unpacked AARs between runs
mvn -B -o -q -Pnokapt compile -Dbuild.excludes= "$@" > build.log 2>&1; rc=$?
grep -E '^(e: |\[ERROR\] /|ERROR: )|error:' build.log | sed "s|^\[ERROR\] ||; s|file://$dst/target/filtered-src/||; s|$dst/target/filtered-src/||; s|$dst/||" > errors.txt
echo "exit $rc; $(wc -l < errors.txt) error lines in $dst/errors.txt (full log: $dst/build.log)"
cut -d: -f1 errors.txt | sed 's/^e: //' | sort | uniq -c | sort -rn | head -40
