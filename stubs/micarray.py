# Stand-in for the five-mic array board: a pseudo-terminal in place of its serial port.
import os, sys, threading, tty

board, port = os.openpty()
tty.setraw(port)
print(os.ttyname(port), flush=True)

def commands():
    while True:
        print(os.read(board, 64).decode(), end="", flush=True)

threading.Thread(target=commands, daemon=True).start()
for line in sys.stdin:
    os.write(board, line.rstrip("\n").encode() + b"\r\n")

